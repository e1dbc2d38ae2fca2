/*
 * Downloads a selected network image in the background and records it as a photo. onPreExecute
 * shows the progress view. doInBackground fetches fullSizeUrl with OkHttp into app storage, copies
 * the cached thumbnail if there is one, and inserts the photo row. onPostExecute hides the
 * progress and, when it has a row id, marks the image and its album as selected and requests a
 * recount. A failure shows a toast and leaves the image unselected.
 */
package com.evvolor.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvolor.app.R;
import com.evvolor.app.activities.GalleryActivityNew;
import com.evvolor.app.beans.NetworkImage;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Selects a network image: downloads its full-size file into app storage, keeps the cached
 * thumbnail beside it and adds the photo row. A failed download selects nothing.
 */
public class AsyncImageCopy extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = AsyncImageCopy.class.getSimpleName();

	private final Context appContext;
	private final DatabaseHandler db;
	private final File cachedFile;
	private final NetworkImage image;
	/**
	 * The two views are touched only in onPreExecute and onPostExecute, which run on the main
	 * thread.
	 */
	private final View selectedMark;
	private final View downloadingProgress;
	private EventBus bus = EventBus.getDefault();

	/**
	 * cachedFile is the thumbnail in the image loader's disk cache, or null when it is not there.
	 */
	public AsyncImageCopy(Context appContext, DatabaseHandler db, File cachedFile, NetworkImage image,
			View selectedMark, View downloadingProgress) {
		this.appContext = appContext;
		this.db = db;
		this.cachedFile = cachedFile;
		this.image = image;
		this.selectedMark = selectedMark;
		this.downloadingProgress = downloadingProgress;
	}

	@Override
	protected void onPreExecute() {
		downloadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the new row id, or null when the download failed.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		// Named by image id, so selecting the same image again overwrites the same file.
		File imageFile = new File(appContext.getFilesDir(), "network_" + image.getId() + ".jpg");
		try {
			Request request = new Request.Builder().url(image.fullSizeUrl).build();
			// execute blocks this background thread until the response arrives.
			Response response = new OkHttpClient().newCall(request).execute();
			if (!response.isSuccessful()) {
				Log.e(TAG, "Download refused: " + response.code());
				// The body is closed so the refused response's connection is released.
				response.body().close();
				return null;
			}
			FileUtils.copyInputStreamToFile(response.body().byteStream(), imageFile);
			String thumbnailData = null;
			// Without a cached thumbnail, the row gets a null thumbnail path.
			if (cachedFile != null) {
				File thumbnailFile = new File(appContext.getFilesDir(), "network_thumb_" + image.getId() + ".jpg");
				FileUtils.copyFile(cachedFile, thumbnailFile);
				thumbnailData = thumbnailFile.getAbsolutePath();
			}
			// Inserted only after both files are written, so on this path the row points at a
			// finished download.
			return db.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 1, imageFile.getAbsolutePath(), thumbnailData, image.getId()));
		} catch (Exception e) {
			// A partial file is not left behind.
			Log.e(TAG, "Download failed: " + e);
			// Runs for any exception, including one from the insert after the file was already
			// written.
			FileUtils.deleteQuietly(imageFile);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Integer databaseId) {
		downloadingProgress.setVisibility(View.INVISIBLE);
		if (databaseId == null) {
			Toast.makeText(appContext, R.string.gallery_download_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Keeps the row id so a later deselect can delete that row.
		image.setDatabaseId(databaseId);
		image.setSelected(true);
		image.album.increaseImageCount();
		selectedMark.setVisibility(View.VISIBLE);
		bus.post(new GalleryActivityNew.RecalculateNumberOfSelectedImages());
	}
}
