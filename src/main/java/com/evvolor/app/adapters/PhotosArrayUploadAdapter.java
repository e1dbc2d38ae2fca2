/*
 * Shows each photo as a row in an upload list, with a thumbnail and a status line. getView reuses
 * a recycled row when one is passed in, and reads the row's three child views from the ViewHolder
 * cached as its tag. It then fills the row from the Photo at that position. The thumbnail is
 * decoded again on every call, and the label is always set to empty text.
 */
package com.evvolor.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotosArrayUploadAdapter extends ArrayAdapter<Photo> {

	private LayoutInflater l_Inflater;
	private final List<Photo> list;
	private final Context context;

	public PhotosArrayUploadAdapter(Context context, ArrayList<Photo> arrayList) {
		super(context, R.layout.list_item_upload_photos, arrayList);
		l_Inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = arrayList;
	}

	static class ViewHolder {
		TextView txt_itemName;
		TextView statusTextView;
		ImageView itemImage;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			// Inflating with a null root means the row's layout params come from the ListView at
			// attach time, not from the parent.
			v = l_Inflater.inflate(R.layout.list_item_upload_photos, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) v.findViewById(R.id.label);
			holder.itemImage = (ImageView) v.findViewById(R.id.image);
			holder.statusTextView = (TextView)v.findViewById(R.id.uploadManagerStatusTextView);
			v.setTag(holder);
		} else {
			// The tag is always a ViewHolder, because every row this adapter inflates has one set
			// before it is returned.
			holder = (ViewHolder) v.getTag();
		}

		Photo photo = list.get(i);
		holder.txt_itemName.setText("");
		
		ImageUtils imageUtil = new ImageUtils();
		String photoUri = photo.getImageFileForUpload();
		// The image is decoded from the photo's upload file on every bind, so scrolling repeats
		// the work for rows already seen.
		Bitmap bitmap = imageUtil.alignBitmap(photoUri);
		holder.itemImage.setImageBitmap(bitmap);
		
		// Checks run in order, so a photo flagged both uploaded and uploading shows as uploaded,
		// and a photo flagged neither shows as waiting.
		if ( photo.isUploaded() )
			holder.statusTextView.setText(R.string.upload_adapter_uploaded);
		else if ( photo.isCurrentlyUploading() )
			holder.statusTextView.setText(R.string.upload_adapter_uploading);
		else
			holder.statusTextView.setText(R.string.upload_adapter_waiting);
		
		return v;
	}

}
