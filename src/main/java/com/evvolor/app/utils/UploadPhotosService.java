/*
 * Uploads the photos stored in the local database one by one for the order id kept in shared
 * preferences, with a progress notification and a broadcast per result. Each photo not yet
 * uploaded is scaled to its print size and posted as multipart form data. It is then marked
 * uploaded while the next photo is flagged as in progress. An IOException gets one retry that
 * sends the error text instead of the file; other failures call stopService, which clears
 * isServiceActive and ends the loop. Only if the flag is still set afterwards are the photos
 * deleted, post-purchase tasks run and the order id removed.
 */
package com.evvolor.app.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.provider.ImagesProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Service that manages the entire upload session of the photos that the user
 * selected
 */
public class UploadPhotosService extends IntentService {
	
	/**
	 * Opened on the first intent and closed in onDestroy, so every DB call in this service goes
	 * through this one handler.
	 */
	DatabaseHandler dbHandler;
	/**
	 * Cleared only by stopService; once false, the loop exits and the completion block is skipped.
	 */
	private boolean isServiceActive = true;
	private final String TAG = "UploadPhotosService";
	/**
	 * Read from preferences on each intent; 0 when no order id is stored.
	 */
	private int orderId;
	private EasyTracker tracker;
	ImageUtils imageUtils = new ImageUtils();

	public UploadPhotosService() {
        super("UploadPhotosService");
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "starting on handle");
		if (dbHandler == null) {
			dbHandler = new DatabaseHandler(this);
		}
		ArrayList<Photo> photosArrayList = dbHandler.getAllPhotos();
		Crashlytics.log(Log.DEBUG, TAG, "Going to upload: " + String.valueOf(photosArrayList.size()) + " photos.");
		
		final SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
    	orderId = settings.getInt("orderId", 0);
		
    	////// Notifications Code //////
    	final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getString(R.string.upload_notification_message))
    		.setContentText("Photos are being uploaded")
    		.setSmallIcon(R.drawable.db_notification_icon);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Wraps the intent this call received, with NEW_TASK added above; FLAG_UPDATE_CURRENT
		// replaces the extras of an existing PendingIntent with request code 0.
		PendingIntent pend = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pend);

		for(int i=0; i<photosArrayList.size() && isServiceActive; i++) { 
			int displayIndex = i+1;
			Photo photo = photosArrayList.get(i);
    		// The text shows the photo in progress and the bar the ones before it: with 4 photos,
    		// i = 1 shows (2/4) and progress 1 of 4.
    		mBuilder.setContentText("Your photos are being uploaded (" + displayIndex + "/" + photosArrayList.size() + ")");
	 		mBuilder.setProgress(photosArrayList.size(), i, false);
			mNotifyManager.notify(0, mBuilder.build());
			// Photos already marked uploaded are skipped but still advance the counter and the
			// progress bar.
			if(!photo.isUploaded()) { 
				File tempImageFile = null;
				try {
					tempImageFile = getImageToUpload(photo);
					tryUpload(photosArrayList, photo, i, tempImageFile, null);
				} catch (SocketException | UnknownHostException exception) {
					stopService(i, new Exception(exception));
				} catch (IOException exception) {
					registerException(new Exception(exception));
					// Retry, reporting the failure to the server instead of sending the file
					try {
						// If this retry succeeds, the photo is still marked and broadcast as
						// uploaded, even though only the error text was sent.
						tryUpload(photosArrayList, photo, i, null, exception.toString());
					} catch (Exception e) {
						stopService(i, new Exception(e));
					}
				} catch (Exception exception) {
					stopService(i, new Exception(exception));
				} finally {
					// Only a scaled copy is deleted, never the photo's own file.
					if (tempImageFile != null && !tempImageFile.equals(new File(photo.getImageFileForUpload()))) {
						tempImageFile.delete();
					}
				}
			} 
		}
		if(isServiceActive) { // if it is still active that means all the photos uploaded successfully.
			Log.d(TAG, "Got the end of the photos for loop");
			// If finished uploading all photos update the notification and the database that the 
			// order was completed and start post purchase services.
			mBuilder.setContentText("Your photos were uploaded").setProgress(0,0,false);
			mNotifyManager.notify(0, mBuilder.build());
			Log.d(TAG,  "Transaction is completed.");
			// A second handler, opened and closed here; dbHandler stays open until onDestroy.
			DatabaseHandler db = new DatabaseHandler(this);
			CampaignServices campaignServices = new CampaignServices(this);
			db.deleteAllPhotos();
			campaignServices.postPurchaseTasks();
			db.close();
			ImagesProvider.getInstance(this).clearSelection();
			// commit writes synchronously; with orderId removed, the next session reads the
			// default 0.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("postPurchaseFlag", false);
			editor.remove("orderId");
			editor.commit();
		}
	}

	private File getImageToUpload(Photo photo) throws IOException {
		// When scaleImage returns null, the original file is uploaded unscaled, and the finally
		// block in onHandleIntent leaves it in place.
		Bitmap scaledImage = imageUtils.scaleImage(photo.getImageFileForUpload(), photo.getPrintingWidth(), photo.getPrintingHeight());
		File file;
		if (scaledImage != null) {
			file = storeBitmap(scaledImage, photo.getFileName());
			scaledImage.recycle();
		} else {
			file = new File(photo.getImageFileForUpload());
		}
		return file;
	}

	private void tryUpload(ArrayList<Photo> photosArrayList, Photo photo, int i, File tempImageFile, String exception) throws Exception {
		// upload_complete is true only at the last list index: with 3 photos only i = 2 sends
		// true, so if that photo was already uploaded, no request in this run sends true.
		uploadPhoto(orderId, photo.getFileName(), i==photosArrayList.size()-1, tempImageFile, exception);
		// Runs only if uploadPhoto returned without throwing, so a failed photo stays unmarked.
		markPhotoAsUploadedAndMoveToNext(photosArrayList, photo, i);
		Intent uploadedBroadcastIntent = new Intent("com.evvolor.photogallery.upload.notification");
		uploadedBroadcastIntent.putExtra("photoIndex", i+1);
		uploadedBroadcastIntent.putExtra("status", "uploaded");
		uploadedBroadcastIntent.putExtra("hasErrors", false);
		sendBroadcast(uploadedBroadcastIntent);
	}

	private void markPhotoAsUploadedAndMoveToNext(ArrayList<Photo> photosArrayList, Photo photo, int i) {
		photo.wasUploaded();
		photo.setCurrentlyUploading(false);
		dbHandler.updatePhoto(photo);
		if(i+1 < photosArrayList.size()) {
			Photo nextPhoto = photosArrayList.get(i+1);
			nextPhoto.setCurrentlyUploading(true);
			dbHandler.updatePhoto(nextPhoto);
		}
	}

	private void stopService(int i, Exception e) {
		registerException(e);
		isServiceActive = false;
		Intent broadcastIntent = new Intent("com.evvolor.photogallery.upload.notification");
		broadcastIntent.putExtra("photoIndex", i+1);
		broadcastIntent.putExtra("hasErrors", true);
		sendBroadcast(broadcastIntent);
		// stopSelf does not break out of the running loop; the cleared flag is what ends it.
		stopSelf();
	}

	private void registerException(Exception exception) {
		// Every caller passes a wrapper built with new Exception(cause), so getMessage returns the
		// cause's toString, class name included.
		Crashlytics.log(Log.ERROR, TAG, "Photos upload failed: " + exception.getMessage());
		Crashlytics.logException(exception);
		tracker = EasyTracker.getTracker();
		tracker.sendException(exception.getMessage(), false);
	}

    /**
     * A non-2xx status is logged and thrown, so the caller stops the session and the photo stays
     * to upload.
     */
    private void uploadPhoto(int orderId, String fileName, Boolean uploadComplete, File image, String exception) throws Exception {
    	// A new client is made per call and shut down in the finally block, whether execute
    	// returns or throws.
    	final HttpClient httpClient = new DefaultHttpClient();
    	final URI url = new URI("https://api.upload-service.example/" + "/photos/upload");
    	final HttpPost request = new HttpPost(url);
    	final MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
    	multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    	// isEmpty treats null and empty text alike; when error text is present, no file part is
    	// added and image may be null.
    	if (!TextUtils.isEmpty(exception)) {
    		multipartEntity.addTextBody("exception", exception);
    	} else {
			multipartEntity.addPart("avatar", new FileBody(image));
    	}
    	multipartEntity.addTextBody("order_id", Integer.toString(orderId));
    	multipartEntity.addTextBody("fileName", fileName);
    	multipartEntity.addTextBody("brand", "pnp");
    	multipartEntity.addTextBody("upload_complete", uploadComplete.toString());
    	request.setEntity(multipartEntity.build());    	
		try {
			HttpResponse response = httpClient.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			// Only 200 to 299 count as success: 204 passes, while 302 or 500 throws.
			if (responseCode < 200 || responseCode >= 300) {
				String errorMessage = "Got error from " + url + " code: " + responseCode;
				Log.e(TAG, errorMessage);
				throw new Exception(errorMessage);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    }
    
	private File storeBitmap(Bitmap imageData, String filename) throws IOException {
		// get path to external storage (SD card)
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		// The file sits in the external storage root under the photo's own name, so an existing
		// file with that name is overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		try {
			// JPEG at quality 95; closing the buffered stream also closes the FileOutputStream
			// under it.
			imageData.compress(Bitmap.CompressFormat.JPEG, 95, bos);
			// write the bytes and close the file
			bos.flush();
		} finally {
			bos.close();
		}
		return file;
	}
 
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        dbHandler.close();
        super.onDestroy();
    }
}
