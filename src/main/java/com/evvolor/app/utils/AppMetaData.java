/*
 * Reads installation facts on demand: a stored random id, the device's Android id, and the
 * package's version name, install time and update time. The last three all come from one
 * PackageInfo lookup.
 */
package com.evvolor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Facts about this installation that the events and the order carry.
 */
public class AppMetaData {

	private final Context context;

	public AppMetaData(Context context) {
		this.context = context;
	}

	/**
	 * Made on the first call and kept in "prefFile" under installationUUID, so it stays the same
	 * until the app's data is cleared.
	 */
	public String getInstallationUUID() {
		// Locking on the class stops two AppMetaData objects from each creating and saving a
		// different id.
		synchronized (AppMetaData.class) {
			SharedPreferences settings = context.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
			String uuid = settings.getString("installationUUID", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is on disk before it is returned.
				settings.edit().putString("installationUUID", uuid).commit();
			}
			return uuid;
		}
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public long getInstallTime() {
		return getPackageInfo().firstInstallTime;
	}

	public long apkUpdateTime() {
		return getPackageInfo().lastUpdateTime;
	}

	private PackageInfo getPackageInfo() {
		try {
			// Flag 0 requests the basic package info, which is enough for the version and the two
			// times.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
