/*
 * Loads the bundled countries JSON once, at construction, and keeps only countries whose brand
 * list contains "pnp".
 */
package com.evvolor.app.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolor.app.R;
import com.evvolor.app.beans.Country;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

public class Properties {

	private static final String TAG = Properties.class.getSimpleName();
	private static Gson gson = new Gson();

    /**
     * Keyed by country name in a TreeMap, so names come out in sorted order and a repeated name
     * keeps its last entry.
     */
    public final Map<String, Country> countries = new TreeMap<String, Country>();
	
	public Properties(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.countries);
		try {
			String jsonCountries = IOUtils.toString(is);
            Type collectionType = new TypeToken<List<Country>>() {
            }.getType();
            List<Country> countriesFromJson = gson.fromJson(jsonCountries, collectionType);
            for (int i = 0; i < countriesFromJson.size(); i++) {
                Country country = countriesFromJson.get(i);
                if (country.brands != null && country.brands.contains("pnp")) {
                    countries.put(country.countryName, country);
                }
            }

		} catch (IOException e) {
			Log.e(TAG, "Properties error " + e.getMessage());
            Crashlytics.logException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

    /**
     * Returns the filtered names in the map's sorted key order.
     */
    public String[] supportedCountryNames() {
        List<String> result = new ArrayList<String>();
        for (String s : countries.keySet()) {
            result.add(s);
        }
        return result.toArray(new String[0]);
    }

}
