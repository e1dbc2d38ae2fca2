/*
 * Shows a static screen from the activity_no_service layout, logs one debug line, and applies the
 * Roboto Light font from the app assets to four text views. It handles no input and keeps no
 * state.
 */
package com.evvolor.app.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.evvolor.app.R;

public class NoServiceActivity extends Activity{
	
	private final String TAG = "NoServiceActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_no_service);
		Log.d(TAG, "no service");
		// Each id must exist in activity_no_service, because a missing view returns null and the
		// setTypeface calls below would then throw.
		TextView photosListPaperFinishTextView = (TextView) findViewById(R.id.photosListPaperFinishTextView);
		TextView gallerySelectedGalleryTextView = (TextView) findViewById(R.id.gallerySelectedGalleryTextView);
		TextView priceReductionTextView = (TextView) findViewById(R.id.priceReductionTextView);
		TextView thankYouEmailTextView = (TextView) findViewById(R.id.thankYouEmailTextView);
		
		// One Typeface is loaded from assets once and shared by all four views.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		photosListPaperFinishTextView.setTypeface(face);
		gallerySelectedGalleryTextView.setTypeface(face);
		priceReductionTextView.setTypeface(face);
		thankYouEmailTextView.setTypeface(face);
	}
}
