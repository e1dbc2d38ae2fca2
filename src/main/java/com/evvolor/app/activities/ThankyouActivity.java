/*
 * Shows the thank-you screen after an order, setting custom fonts on its texts. When prefFile
 * holds review_post_purchase as true, it also opens a rate-us dialog. Back starts AppMainActivity
 * instead of just closing this screen, the Up button navigates up within the task, and onDestroy
 * ends the whole process unless the screen is only being recreated.
 */
package com.evvolor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.dialogs.RateUsDialogFragment;
import com.evvolor.app.utils.EasyTracker;

public class ThankyouActivity extends FragmentActivity 
{
	private EasyTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thankyou);

		tracker = EasyTracker.getTracker();

		TextView titleTextView = (TextView) findViewById(R.id.orderReviewHeaderPhoto);
		Typeface headerTypeFace = Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-BoldItalic.ttf");
		titleTextView.setTypeface(headerTypeFace);

		Typeface robotoTypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
		TextView textView = (TextView) findViewById(R.id.thankYouReceivedTextView);
		textView.setTypeface(robotoTypeFace);

		textView = (TextView) findViewById(R.id.thankYouEmailTextView);
		textView.setTypeface(robotoTypeFace);

		textView = (TextView) findViewById(R.id.thankYouQuestionTextView);
		textView.setTypeface(robotoTypeFace);

		textView = (TextView) findViewById(R.id.thankYouDropEmailTextView);
		textView.setTypeface(robotoTypeFace);

		SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
		boolean postPurchaseReview = settings.getBoolean("review_post_purchase", false);

		// The flag defaults to false, so the dialog appears only after true has been stored under
		// that key.
		if (postPurchaseReview) {
			RateUsDialogFragment dialog = RateUsDialogFragment.newInstance(false);
			dialog.show(getSupportFragmentManager(), null);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_after_sent, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		// Only Home is handled here; other items go to the superclass and its return value is
		// passed on.
		switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:   
            NavUtils.navigateUpFromSameTask(this);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

		return result;
	}

	public void contactUsClicked(View view) {
		tracker.sendEvent("ui_action", "button_clicked", "contact_us", null);

		// Leaves composing the email to the shared static helper in BaseActivity, passing this
		// activity.
		BaseActivity.contactUsViaEmail(this);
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

	@Override
	public void onDestroy() {

		// Ends the whole app process, not only this screen. Every other activity and all in-memory
		// state go with it, and the next launch starts from scratch. A screen recreated for a
		// configuration change, such as a rotation, goes on.
		if (!isChangingConfigurations()) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		super.onDestroy();
	}

	/**
	 * Back is consumed by returning true, so the default close does not happen and the main screen
	 * is started instead. Other keys get the default handling.
	 */
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{ 

		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(this, AppMainActivity.class);
			startActivity(intent);

			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}
}
