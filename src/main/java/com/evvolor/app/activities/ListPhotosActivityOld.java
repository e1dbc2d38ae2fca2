package com.evvolor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.adapters.PhotosArrayAdapter;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.dialogs.RateUsDialogFragment;
import com.evvolor.app.utils.EasyTracker;
import com.evvolor.app.utils.TransformAndSaveImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Activity class for the screen that displays a list of the photos in the cart and offers options
 * to edit and advance to shipping screen
 */
public class ListPhotosActivityOld extends BaseActivity {
	private PhotosArrayAdapter photosListAdapter;
	private ListView listView;
	private EventBus bus = EventBus.getDefault();
	private DatabaseHandler dbHandler;
	private EasyTracker tracker;
	private String intentAction;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// The bus is registered only between onStart and onStop, so refresh events are handled
		// only while the screen is visible.
		bus.register(this);
		// The list is reloaded on every start to pick up changes made on other screens.
		photosListAdapter.clear();
		photosListAdapter.addAll(dbHandler.getAllPhotos());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		bus.unregister(this);
	}	

	@Override
	protected void onDestroy() {
        super.onDestroy();
        if(dbHandler != null)
        	dbHandler.close();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		tracker = EasyTracker.getTracker();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();	
		
		intent.getStringExtra("orderOrigin");
		super.onCreate(savedInstanceState);
		intentAction = intent.getAction();
		// Must exist before the share handling below adds rows; it is closed in onDestroy.
		this.dbHandler = new DatabaseHandler(this);
		
		setContentView(R.layout.activity_photos_order);	
		
		Typeface robotoTypeFace = Typeface.
				createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
		TextView paperTypeTextView = (TextView) findViewById(R.id.photosListPaperFinishTextView);
		paperTypeTextView.setTypeface(robotoTypeFace);
		RadioButton glossyRadioButton = (RadioButton) findViewById(R.id.glossyRadioButton);
		glossyRadioButton.setTypeface(robotoTypeFace);
		RadioButton matteRadioButton = (RadioButton) findViewById(R.id.matteRadioButton);
		matteRadioButton.setTypeface(robotoTypeFace);
		
		
		if (intentAction != null) {
			// Any other action, such as a launch from the in-app gallery, only sends a tracking
			// event.
			if(!intentAction.equalsIgnoreCase(Intent.ACTION_SEND) && !intentAction.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
				tracker.sendEvent("app_action", "display_selected_photos_list", "app_gallery", null);			
			} else if (intentAction.equalsIgnoreCase(Intent.ACTION_SEND)) {
				// A single shared image is expected as a Uri in EXTRA_STREAM.
				Uri fullPhotoUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				String photoFileName = parseUriToFilename(fullPhotoUri);
				dbHandler.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 1, photoFileName, getApplicationContext()));
				tracker.sendEvent("app_action", "display_selected_photos_list", "action_send", null);
			} else if (intentAction.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
				// Several shared images arrive as a list of Uris; each becomes its own row.
				ArrayList<Parcelable> parceableExtraArray = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
				for(int i = 0; i < parceableExtraArray.size(); i++) {
					Parcelable parceableItem = parceableExtraArray.get(i);
					String photoFileName = parseUriToFilename((Uri) parceableItem);
					dbHandler.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 1, photoFileName, getApplicationContext()));
				}
				
				// The event value is the number of shared items.
				tracker.sendEvent("app_action", "display_selected_photos_list", "action_send_multiple", Long.valueOf(parceableExtraArray.size()));
			}
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.photos_order_header);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		
		// The adapter must be created here, because onStart clears and refills it.
		photosListAdapter = new PhotosArrayAdapter(this, dbHandler.getAllPhotos());		
		listView = (ListView) findViewById(R.id.photos_list);		
		listView.setAdapter(photosListAdapter);
		photosListAdapter.notifyDataSetChanged();

		// Rebuilding the menu on every data change makes onPrepareOptionsMenu show or hide the
		// Edit item as the list fills or empties.
		photosListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				invalidateOptionsMenu();
			}
		});
		
		// While the flag is set, the rate dialog appears on every create, including after
		// recreation.
		SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
		boolean returningUser = settings.getBoolean("review_retuning_user", false);
		if(returningUser) { 
			RateUsDialogFragment rateUs = RateUsDialogFragment.newInstance(false);
			rateUs.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.activity_order_list_menu, menu);		
		
		super.onCreateOptionsMenu(menu);		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Hide the Edit option in the action bar if there are no photos
		menu.findItem(R.id.edit_photo).setVisible(!photosListAdapter.isEmpty());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.edit_photo:
			tracker.sendEvent("ui_action", "button_clicked", "edit_photo_action_bar");
			Intent intent = new Intent(this, PhotoEditorActivity.class);
			// The editor opens at the first photo.
			intent.putExtra("selection", 0);
			startActivity(intent);
			break;
		case R.id.action_launch_gallery:
			openPhotoGallery();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Resolves a shared Uri to a file path, falling back to the Uri's path.
	 */
	private String parseUriToFilename(Uri uri) {
		String selectedImagePath = null;
		String filemanagerPath = uri.getPath();
		String[] projection = { MediaStore.Images.Media.DATA };
				
		// When the provider returns no cursor, no row, no DATA column or a null DATA value, the path
		// of the Uri is used instead. The result is null only if both are missing.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
		  int column_index = cursor .getColumnIndex(MediaStore.Images.Media.DATA);
		  if (column_index >= 0 && cursor.moveToFirst()) {
		    selectedImagePath = cursor.getString(column_index);
		  }
		}

		if (selectedImagePath != null) {
		  // File selected via a gallery app
		} 
		else if (filemanagerPath != null) {
		  // File selected via a file manager app
			selectedImagePath = filemanagerPath;
		}
		else selectedImagePath = null;
		
		return selectedImagePath;	
	}
	
	/**
	 * If the user is all done with photo selection and editing then they click the ready to order button and this
	 * launches the next activity in the checkout process, the current shipping info activity with the photos and the
	 * paper finish info. Also tell an analytics tracker that the button was clicked and how many photos were in the
	 * cart at the time
	 */
	public void readyToOrderClicked(View view) {
		tracker.sendEvent("ui_action", "button_clicked", "ready_to_order", null);
		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "photos_list_activity", "ready_to_order_clicked");	
		
		// A separate handler is opened and closed here; the field's handler stays open for onStart
		// and the events.
		DatabaseHandler dbHandler = new DatabaseHandler(this);
		ArrayList<Photo> photosArray = dbHandler.getAllPhotos();				
		int paperFinish;
		
		RadioGroup paperFinishRadioGroup = (RadioGroup) findViewById(R.id.paperFinishRadioGroup);
		// Anything other than glossy, including no selection, counts as matte.
		if(paperFinishRadioGroup.getCheckedRadioButtonId() == R.id.glossyRadioButton)
			paperFinish = Photo.PAPER_GLOSS;
		else
			paperFinish = Photo.PAPER_MATT;
		
		for(int i = 0; i < photosArray.size(); i++) {
			Photo photo = photosArray.get(i);
			photo.setPaperType(paperFinish);
			dbHandler.updatePhoto(photo);
		}
		dbHandler.close();
		
		Crashlytics.log(Log.DEBUG, "ListPhotosActivity", "Ready to order clicked: " + String.valueOf(photosArray.size()) + " photos");		
		Intent intent = new Intent(this, ShippingInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Launches the photo gallery screen from the action bar menu.
	 */
	public void openPhotoGallery() {		
		//Reports a Gallery button click to the tracker
		tracker.sendEvent("ui_action", "button_clicked", "launch_gallery", null);		
		Intent galleryIntent = new Intent(this, com.evvolor.app.activities.GalleryActivityNew.class);
		galleryIntent.putExtra("clear_selection", true);
		// CLEAR_TOP finishes any activities above an existing gallery instance, and finish() also
		// removes this screen.
		galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(galleryIntent);
		finish();
	}
		
	/**
	 * EventBus calls this on the main thread, so the adapter can be changed directly.
	 */
	public void onEventMainThread(TransformAndSaveImage.RefreshTransformedImages refreshTransformedImages) {
		Log.d("ListPhotosActivity", "RefreshTransformedImages");
		photosListAdapter.clear();
		photosListAdapter.addAll(dbHandler.getAllPhotos());
	}
}
