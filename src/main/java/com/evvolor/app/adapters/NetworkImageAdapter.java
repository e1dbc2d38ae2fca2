/*
 * Grid adapter over a list of remote images that shows each thumbnail through the Universal Image
 * Loader singleton, with an overlay on selected ones. Cells reuse a ViewHolder stored in the view
 * tag. The images list is protected, so FacebookImageAdapter appends pages to it and then calls
 * notifyDataSetChanged.
 */
package com.evvolor.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvolor.app.R;
import com.evvolor.app.beans.Image;
import com.evvolor.app.beans.NetworkImage;

import java.util.List;

public class NetworkImageAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<Image> images;
    private final LayoutInflater layoutInflater;

    public NetworkImageAdapter(Activity activity, List<Image> images) {
        this.activity = activity;
        this.images = images;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.grid_item_gallery, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.gridItemImage);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.gridItemImageButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NetworkImage networkImage = this.getItem(position);

        if (networkImage != null) {
            // INVISIBLE rather than GONE keeps the overlay's space in the layout, so the cell's
            // size stays the same whether or not the image is selected.
            holder.selectedImage.setVisibility(networkImage.isSelected() ? View.VISIBLE : View.INVISIBLE);

            // With no thumbnail URL, no load is started and the view keeps the drawable it already
            // shows.
            if (networkImage.thumbnailUrl != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(networkImage.thumbnailUrl, holder.imageView);
            }
        }

        return convertView;
    }

    public int getCount() {
        return images.size();
    }

    public NetworkImage getItem(int position) {
        // The list is typed as Image, so every element must be a NetworkImage or this cast throws
        // ClassCastException.
        return (NetworkImage) images.get(position);
    }

    static class ViewHolder {
        ImageView imageView;
        ImageView selectedImage;
    }

    public long getItemId(int position) {
        return position;
    }
}
