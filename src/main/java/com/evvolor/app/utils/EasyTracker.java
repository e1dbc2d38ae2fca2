/*
 * Keeps the call shape of an analytics tracker but only writes logs: every method formats its
 * arguments into one info-level line. Both getters return the same eagerly created instance.
 */
package com.evvolor.app.utils;

import android.app.Activity;
import android.util.Log;

/**
 * The app's analytics facade. The analytics service is not rebuilt: each hit is written to the
 * Android log as one line under the tag EasyTracker.
 */
public class EasyTracker {

	private static final String TAG = EasyTracker.class.getSimpleName();
	/**
	 * Built when the class loads, so neither getter can return null.
	 */
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	/**
	 * The same tracker as getInstance(). The code uses both names.
	 */
	public static EasyTracker getTracker() {
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getSimpleName());
	}

	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, null);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		// sendEvent("ui", "tap", "buy", 2L) logs event ui / tap / buy / 2; a null value drops the
		// last part.
		Log.i(TAG, "event " + category + " / " + action + " / " + label + (value != null ? " / " + value : ""));
	}

	public void sendView(String screenName) {
		Log.i(TAG, "view " + screenName);
	}

	public void sendException(String description, Throwable t, boolean fatal) {
		// The throwable appears only through its toString, without a stack trace.
		Log.i(TAG, "exception " + description + " (" + t + ") fatal=" + fatal);
	}

	public void sendException(String description, boolean fatal) {
		Log.i(TAG, "exception " + description + " fatal=" + fatal);
	}
}
