/*
 * Loads the images of one device media bucket, chosen by id, while the album is being constructed.
 * loadImages queries ImagesProvider for rows in that bucket, newest first by date taken, and adds
 * a DeviceImage per row with no thumbnail. It then queues one job per image on its own
 * HandlerThread to fill in the thumbnail path. The constructor returns before those jobs run, so
 * other code may read a null thumbnail until the job for that image has finished.
 */
package com.evvolor.app.beans;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.evvolor.app.provider.ImagesProvider;
import com.evvolor.app.utils.ImageUtils;

import java.util.ArrayList;

public class DeviceAlbum extends Album {

	private String id;
	private Context context;

	public DeviceAlbum(String id, String displayName, Context ctx) {
		super(displayName);
		this.context = ctx;
		this.id = id;
		// context and id must be assigned before this call, because the query uses both.
		loadImages();
		
	}

	public void loadImages() {
		// The list is replaced rather than added to, so calling loadImages again does not
		// duplicate images.
		setImages(new ArrayList<Image>());
		String[] projection = new String[] { 
			MediaStore.Images.Media._ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Images.ImageColumns.DATE_TAKEN,
			MediaStore.Images.Media.DATA
		};
		String selection = MediaStore.Images.ImageColumns.BUCKET_ID
				+ "=?";
		String selectionArgs[] = { getId() };
		Cursor cursor = context.getContentResolver().query(
				ImagesProvider.IMAGES_URI,
				projection,
				selection,
				selectionArgs,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");

		// A null cursor or an empty result leaves the album empty and starts no loader thread.
		if (cursor != null && cursor.moveToFirst()) {

			do {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				String imageData = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketDisplayName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
				
				// The thumbnail starts as null and is filled in later by the background jobs
				// below.
				getImages().add(new DeviceImage(id, imageData, null, bucketDisplayName));

			} while (cursor.moveToNext());
			// The cursor is closed before any thumbnail job runs, since each job uses only the
			// image id it captured.
			cursor.close();

			final ImageUtils imageUtils = new ImageUtils();
			// thumbnails are resolved one by one on a background thread
			final HandlerThread thumbnailLoader = new HandlerThread(
					"ThumbnailLoader");
			thumbnailLoader.start();
			Handler handler = new Handler(thumbnailLoader.getLooper());

			for (int i = 0; i < getImages().size(); i++) {
				// A final local copy is what each Runnable captures, so each job updates its own
				// image.
				final DeviceImage deviceImage = (DeviceImage) getImages().get(i);

				handler.post(new Runnable() {

					@Override
					public void run() {
						deviceImage.setThumbnailData(imageUtils
								.getThumbnailURL(context, deviceImage.getId()));

					}
				});
			}

			// Posted after every thumbnail job, so it runs only after all of them have finished
			// and then ends the thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					thumbnailLoader.quit();
				}
			});

		} else if (cursor != null) {
			cursor.close();
		}
	}

	public String getId() {
		return id;
	}

}
