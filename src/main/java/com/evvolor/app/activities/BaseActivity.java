/*
 * Base of the app's screens. Each activity gets its own DatabaseHandler in onCreate, which
 * subclasses reach through dbHandler and other code through getDbHandler. contactUsViaEmail is a
 * static helper that any activity can call.
 */
package com.evvolor.app.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.db.DatabaseHandler;

/**
 * Base of the app's action-bar screens. It gives each screen a database handler.
 */
public class BaseActivity extends ActionBarActivity {

	protected DatabaseHandler dbHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, because fragments restored there may already ask for it.
		dbHandler = new DatabaseHandler(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Null until onCreate has run.
	 */
	public DatabaseHandler getDbHandler() {
		return dbHandler;
	}

	/**
	 * Opens an e-mail chooser addressed to support. Without an e-mail app a toast says so.
	 */
	public static void contactUsViaEmail(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of recipient addresses.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@photoapp.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_us_email_subject));
		intent.setType("text/plain");

		try {
			activity.startActivity(Intent.createChooser(intent, "Select an email client"));
		} catch (ActivityNotFoundException e) {
			// The failure is only logged and shown, and the caller gets no signal.
			Crashlytics.logException(e);
			Toast.makeText(activity.getApplicationContext(), "Could not find an email client", Toast.LENGTH_SHORT).show();
		}
	}
}
