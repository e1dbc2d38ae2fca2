/*
 * Sets up process-wide state when the application starts and exposes it through statics. onCreate
 * records the instance, seeds the country from the locale, loads Properties, and starts the image
 * loader and the Brinoren SDK. The static getters then serve every screen. isEurope looks up the
 * current country in properties.countries.
 */
package com.evvolor.app.utils;

import android.app.Application;

import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.brinoren.sdk.Brinoren;
import com.evvolor.app.beans.Country;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * The process-wide application: the supported countries, the current shipping country, the image
 * loader and the Brinoren SDK. The three credential getters come from the Aviary interface and
 * are left to MainApplication.
 */
public abstract class AbstractMainApplication extends Application implements IAviaryClientCredentials {

	private static AbstractMainApplication instance;
	/**
	 * Static, so it holds across activities but goes back to the locale value in a new process.
	 */
	private static String country;

	public Properties properties;

	/**
	 * Null until onCreate has run.
	 */
	public static AbstractMainApplication getInstance() {
		return instance;
	}

	/**
	 * The country starts as the device's display country on every start, and the checked shipping
	 * address replaces it later.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The display name is in the device's language, so whether it matches a key in
		// properties.countries depends on that language.
		country = Locale.getDefault().getDisplayCountry();
		properties = new Properties(this);

		// The grids display with these options, so the Facebook and Instagram select paths find
		// the thumbnail in the disk cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// ImageLoader must be initialised before any grid calls displayImage.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build());

		Brinoren.init(this);
	}

	/**
	 * A display name, the key of properties.countries.
	 */
	public static String getCountry() {
		return country;
	}

	public static void setCountry(String country) {
		AbstractMainApplication.country = country;
	}

	/**
	 * True when the current country is a supported one with pricing region "EU".
	 */
	public static boolean isEurope() {
		// A country missing from the map gives null here, and so isEurope returns false.
		Country current = instance.properties.countries.get(country);
		return current != null && "EU".equals(current.region);
	}
}
