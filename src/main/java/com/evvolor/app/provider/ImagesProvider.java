/*
 * Keeps one process-wide set of gallery albums: device albums built lazily from the media store, a
 * growing list of Facebook albums, and one Instagram album. Screens fetch the instance with
 * getInstance and then read or append to these lists. clearSelection resets every album's
 * selection without dropping any album. getInstance, getDeviceAlbums and clearSelection are
 * synchronized, while getFacebookAlbums hands out the live list.
 */
package com.evvolor.app.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvolor.app.beans.Album;
import com.evvolor.app.beans.DeviceAlbum;
import com.evvolor.app.beans.FacebookAlbum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the albums of every gallery page for the whole process, so the images' selection flags
 * outlive the screens that show them.
 */
public class ImagesProvider {

	public static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private static ImagesProvider instance;

	private final Context context;
	/**
	 * Null until getDeviceAlbums first runs, which is why clearSelection checks it.
	 */
	private List<DeviceAlbum> deviceAlbums;
	private final List<FacebookAlbum> facebookAlbums = new ArrayList<FacebookAlbum>();

	/**
	 * InstagramFragment hands it its image list when it attaches.
	 */
	public final Album instagramAlbum = new Album("Instagram");

	private ImagesProvider(Context context) {
		this.context = context;
	}

	/**
	 * One instance per application. A new application (a new process) starts with empty albums.
	 */
	public static synchronized ImagesProvider getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance, and all albums are dropped with
		// it.
		if (instance == null || instance.context != appContext) {
			instance = new ImagesProvider(appContext);
		}
		return instance;
	}

	/**
	 * Built on the first call, one album per media-store bucket in the order the buckets first
	 * appear. Each DeviceAlbum queries its own images.
	 */
	public synchronized List<DeviceAlbum> getDeviceAlbums() {
		if (deviceAlbums == null) {
			deviceAlbums = new ArrayList<DeviceAlbum>();
			String[] projection = new String[] {
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
			};
			// Every image row names its bucket, so the buckets are made distinct here.
			Map<String, String> buckets = new LinkedHashMap<String, String>();
			// Asks for the bucket of every image; ContentResolver.query can return a null cursor.
			Cursor cursor = context.getContentResolver().query(IMAGES_URI, projection, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(0);
					// Rows with no bucket id are skipped, and each bucket keeps the name from its
					// first row.
					if (bucketId != null && !buckets.containsKey(bucketId)) {
						buckets.put(bucketId, cursor.getString(1));
					}
				}
				cursor.close();
			}
			for (Map.Entry<String, String> bucket : buckets.entrySet()) {
				deviceAlbums.add(new DeviceAlbum(bucket.getKey(), bucket.getValue(), context));
			}
		}
		// Later media-store changes are not picked up, since the list is built only once.
		return deviceAlbums;
	}

	/**
	 * The same list on every call. FacebookFragment appends each album page to it.
	 */
	public List<FacebookAlbum> getFacebookAlbums() {
		return facebookAlbums;
	}

	/**
	 * Clears the flags and counters of every album. The stored photo rows are kept.
	 */
	public synchronized void clearSelection() {
		// Device albums that were never built have no selection to clear.
		if (deviceAlbums != null) {
			for (Album album : deviceAlbums) {
				album.resetImageSelection();
			}
		}
		for (Album album : facebookAlbums) {
			album.resetImageSelection();
		}
		instagramAlbum.resetImageSelection();
	}
}
