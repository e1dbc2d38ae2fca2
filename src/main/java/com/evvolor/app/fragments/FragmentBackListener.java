/*
 * A fragment's back handling: true means it consumed the press.
 */
package com.evvolor.app.fragments;

public interface FragmentBackListener {
	public boolean onBackPressed();
}
