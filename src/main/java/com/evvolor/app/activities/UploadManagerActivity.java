/*
 * Shows the photo upload queue from the local database with a progress bar, and starts
 * UploadPhotosService to send the photos. While the activity is resumed, a broadcast receiver
 * listens on the upload notification action. A "hasErrors" extra swaps in the resume layout;
 * otherwise the list is reloaded and the bar is moved to the "photoIndex" extra. Once the database
 * reports nothing left to upload, onResume or a refresh opens the thank-you screen. The resume
 * button handler restores the upload layout and starts the service again.
 */
package com.evvolor.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolor.app.R;
import com.evvolor.app.adapters.PhotosArrayUploadAdapter;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.beans.ProductPrice;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.EasyTracker;
import com.evvolor.app.utils.UploadPhotosService;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UploadManagerActivity extends BaseActivity {

    private final String TAG = "UploadManagerActivity";
    private DatabaseHandler dbHandler;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Taken once in onCreate, so later progress is measured against this count even if the
     * database changes afterwards.
     */
    private int numberOfPhotos;
    private BroadcastReceiver myBroadcastReceiver;
    private EasyTracker tracker;

    Type arrayListType = new TypeToken<ArrayList<ProductPrice>>(){}.getType();
    Gson gson = new Gson();

    public UploadManagerActivity() {
        // Built once here so that onResume and onPause register and unregister the same instance;
        // Android throws IllegalArgumentException when asked to unregister a receiver that is not
        // registered.
        myBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean serviceHasErrors = intent.getBooleanExtra("hasErrors", false);
                if (serviceHasErrors) {
                    displayErrorLayout();
                } else {
                    // A missing index reads as 0, which sets the bar to empty.
                    int photoIndex = intent.getIntExtra("photoIndex", 0);

                    refreshListView(photoIndex);
                }

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = EasyTracker.getTracker();

        dbHandler = new DatabaseHandler(this);

        getSupportActionBar().setTitle(R.string.upload_title);

        setContentView(R.layout.activity_upload_manager);

        ArrayList<Photo> photosArray = dbHandler.getAllPhotos();

        boolean nextUploadedFound = false;

        // The flag ends the loop after the first photo not yet uploaded, so only that one is
        // flagged: with uploaded, uploaded, pending, pending, only the third is marked. The flag
        // is set only on this in-memory list.
        for (int i = 0; i < photosArray.size() && !nextUploadedFound; i++) {
            if (!photosArray.get(i).isUploaded()) {
                photosArray.get(i).setCurrentlyUploading(true);
                nextUploadedFound = true;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.uploadProgressBar);

        numberOfPhotos = photosArray.size();
        // The share of uploaded photos is scaled to the bar's max: 2 uploaded of 8 with max 100
        // gives 25. With no photos the float division yields NaN, and the int cast turns that into
        // 0.
        float progress = ((float)dbHandler.getNumOfUploadedPhotos() / (float)numberOfPhotos) * progressBar.getMax();

        progressBar.setProgress((int) progress);

        listView = (ListView)findViewById(android.R.id.list);

        PhotosArrayUploadAdapter photosUploadAdapter = new PhotosArrayUploadAdapter(this, photosArray);

        listView.setAdapter(photosUploadAdapter);

        photosUploadAdapter.notifyDataSetChanged();

        Intent msgIntent = new Intent(this, UploadPhotosService.class);
        // Started after the list and bar are set up, because the receiver's refresh uses listView,
        // progressBar and numberOfPhotos.
        startService(msgIntent);
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * onDestroy()
     * Override of onDestroy(), the close method closes any open database connection
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHandler != null) {
            dbHandler.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //we are resuming, register the receiver to be notified
        registerReceiver(this.myBroadcastReceiver, new IntentFilter("com.evvolor.photogallery.upload.notification"));

        //there are no more photos to upload launch the thank you screen
        if (!dbHandler.hasPhotosToUpload()) {
            // This activity is not finished, so it stays on the back stack beneath the thank-you
            // screen.
            Intent thankYouIntent = new Intent(this, ThankyouActivity.class);
            startActivity(thankYouIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(this.myBroadcastReceiver);
    }

    private void refreshListView(int uploadedPhotoIndex) {
        if (dbHandler.hasPhotosToUpload()) {
            // The adapter is rebuilt from a fresh database read rather than patched, so each row
            // shows the database's current state.
            ArrayList<Photo> photosArray = dbHandler.getAllPhotos();

            PhotosArrayUploadAdapter photosUploadAdapter = new PhotosArrayUploadAdapter(this, photosArray);

            listView.setAdapter(photosUploadAdapter);

            photosUploadAdapter.notifyDataSetChanged();

            // Progress here comes from the broadcast index, not the database count: index 3 of 10
            // photos with max 100 gives 30.
            float progress = ((float)uploadedPhotoIndex / (float)numberOfPhotos) * progressBar.getMax();

            progressBar.setProgress((int) progress);
        } else {
            //show the thank you screen
            Intent thankYouIntent = new Intent(this, ThankyouActivity.class);
            startActivity(thankYouIntent);
        }
    }

    private void displayErrorLayout () {
        //hide the upload and show the resume layout.
        //this state will let the user restart the upload just after photo that was being uploaded when the errors happened.
        LinearLayout uploadLayout = (LinearLayout) findViewById(R.id.uploadManagerUploadingLayout);
        LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.uploadManagerResumeLayout);
        uploadLayout.setVisibility(View.GONE);
        resumeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses displayErrorLayout and then starts UploadPhotosService again; the View argument is
     * not read.
     */
    public void resumeUpload(View view) {
        tracker.sendEvent("ui_action", "button_clicked", "resume_upload", null);
        Crashlytics.log(Log.INFO, "UploadManagerActivity", "Resume upload clicked.");

        LinearLayout uploadLayout = (LinearLayout) findViewById(R.id.uploadManagerUploadingLayout);
        LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.uploadManagerResumeLayout);
        uploadLayout.setVisibility(View.VISIBLE);
        resumeLayout.setVisibility(View.GONE);

        Crashlytics.log(Log.DEBUG, "UploadManagerActivity", "Resume upload clicked, calling the UploadPhotosService");
        //the error layout is not visible, we can launch the upload service
        Intent msgIntent = new Intent(this, UploadPhotosService.class);
        this.startService(msgIntent);
    }
}
