/*
 * Fills a grid with one cell per Facebook album, showing the album's display name, its image count
 * and a cover thumbnail loaded through the Universal Image Loader singleton. Cells are recycled
 * with a ViewHolder kept in the view's tag, so child views are looked up only when a cell is first
 * inflated. The album list is held as the reference passed in, and getCount and getItem read it
 * directly.
 */
package com.evvolor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvolor.app.R;
import com.evvolor.app.beans.FacebookAlbum;

import java.util.List;

public final class FacebookAlbumAdapter extends BaseAdapter {

    private final Context context;
    private List<FacebookAlbum> albums;
    private final LayoutInflater layoutInflater;

    public FacebookAlbumAdapter(Context context, List<FacebookAlbum> albums) {
        this.context = context;
        this.albums = albums;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the item layout's root layout params are not resolved against
            // the grid.
            convertView = layoutInflater.inflate(R.layout.grid_item_albums, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.albumGridItemImage);
            holder.albumName = (TextView) convertView.findViewById(R.id.albumsListAlbumName);
            holder.numberOfImages = (TextView) convertView.findViewById(R.id.albumsListImagesCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FacebookAlbum facebookAlbum = this.getItem(position);

        if (facebookAlbum != null) {
            holder.albumName.setText(facebookAlbum.getDisplayName());
            // Concatenating with an empty string turns the int count into text; passing the int
            // itself to setText would make Android read it as a string resource ID.
            holder.numberOfImages.setText("" + facebookAlbum.getImages().size());

            // Image loading is skipped when the album has no cover or the cover has no thumbnail
            // URL; a null URL then clears a recycled cell's cover.
            if (facebookAlbum.getCover() != null && facebookAlbum.getCover().thumbnailUrl != null) {
                String thumbnailUrl = facebookAlbum.getCover().thumbnailUrl;

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(thumbnailUrl, holder.imageView);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.imageView);
            }
        }

        return convertView;
    }

    public int getCount() {
        return albums.size();
    }

    public FacebookAlbum getItem(int position) {
        return albums.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs do not stay with an album when the list
        // changes.
        return position;
    }

    static class ViewHolder {
        TextView albumName;
        TextView numberOfImages;
        ImageView imageView;
    }
}
