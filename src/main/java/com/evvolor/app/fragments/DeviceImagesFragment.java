/*
 * Shows every device image in a three-column grid and turns taps into photo rows. onCreateView
 * flattens the provider's device albums into two parallel lists, the images and each image's
 * album. The adapter and the click handler both index those lists by grid position. A tap flips
 * the image's selection flag, adds or deletes its photo row through the host activity's
 * DatabaseHandler, adjusts the album's count and posts a recount event. The selection lives on the
 * provider's shared image objects, so it survives this view being rebuilt.
 */
package com.evvolor.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.evvolor.app.R;
import com.evvolor.app.activities.BaseActivity;
import com.evvolor.app.activities.GalleryActivityNew;
import com.evvolor.app.beans.Album;
import com.evvolor.app.beans.DeviceAlbum;
import com.evvolor.app.beans.DeviceImage;
import com.evvolor.app.beans.Image;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.provider.ImagesProvider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's device page: the images of every device album in one grid, album after album. A
 * tap selects an image into the order, a second tap deselects it.
 */
public class DeviceImagesFragment extends Fragment {

    /**
     * The default bus, which carries the recount request to whoever listens.
     */
    private EventBus bus = EventBus.getDefault();
    private final List<DeviceImage> images = new ArrayList<DeviceImage>();
    /**
     * The album of each image, at the image's position.
     */
    private final List<Album> imageAlbums = new ArrayList<Album>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first because onCreateView runs again each time the view is rebuilt; without
        // this the lists would hold every image twice.
        images.clear();
        imageAlbums.clear();
        for (DeviceAlbum album : ImagesProvider.getInstance(getActivity()).getDeviceAlbums()) {
            for (Image image : album.getImages()) {
                // Device albums must hold only DeviceImage objects, since any other kind throws
                // ClassCastException here.
                images.add((DeviceImage) image);
                imageAlbums.add(album);
            }
        }
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflated only when the grid has no view to recycle; a recycled view has its
                    // mark and image reset below.
                    convertView = inflater.inflate(R.layout.grid_item_gallery, null);
                }
                DeviceImage image = images.get(position);
                // INVISIBLE rather than GONE keeps the mark's space, so the cell layout does not
                // shift on selection.
                convertView.findViewById(R.id.gridItemImageButton).setVisibility(image.isSelected() ? View.VISIBLE : View.INVISIBLE);
                // The thumbnail path is filled in later on the loader thread; until then the
                // image file itself is shown.
                String path = image.getThumbnailData() != null ? image.getThumbnailData() : image.getImageData();
                // The path is wrapped as a file URI for the image loader.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path),
                        (ImageView) convertView.findViewById(R.id.gridItemImage));
                return convertView;
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public DeviceImage getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids, matching the fixed order of the two lists.
                return position;
            }
        };
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(position, view);
            }
        });
        return gridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection may have been cleared while this page was away.
        adapter.notifyDataSetChanged();
    }

    /**
     * Selecting stores a photo row for the device file and keeps its id on the image; deselecting
     * deletes that row. The recount is asked for after the row has changed.
     */
    private void onImageClick(int position, View view) {
        DeviceImage image = images.get(position);
        Album album = imageAlbums.get(position);
        View imageButton = view.findViewById(R.id.gridItemImageButton);
        // The host activity must be a BaseActivity, since that is where the database handler comes
        // from.
        DatabaseHandler dbHandler = ((BaseActivity) getActivity()).getDbHandler();
        if (image.isSelected()) {
            image.setSelected(false);
            imageButton.setVisibility(View.INVISIBLE);
            album.decreaseImageCount();
            // Deletes the row whose id was stored when this image was selected.
            dbHandler.deletePhoto(image.getDatabaseId());
        } else {
            int databaseId = dbHandler.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 1, image.getImageData(), image.getThumbnailData(), image.getId()));
            // Kept on the image so a later tap can delete exactly this row.
            image.setDatabaseId(databaseId);
            image.setSelected(true);
            imageButton.setVisibility(View.VISIBLE);
            album.increaseImageCount();
        }
        // Posted only after the database has changed, so a listener counting rows sees the new
        // state.
        bus.post(new GalleryActivityNew.RecalculateNumberOfSelectedImages());
    }
}
