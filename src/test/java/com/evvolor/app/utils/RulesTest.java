/*
 * Runs under Robolectric so that the raw countries.json opens through the application's resources
 * and AbstractMainApplication.getInstance() has an application behind it. The country test builds
 * its expectation from the same JSON, not from a fixed list, so it follows edits to that file. The
 * crop test fixes exact rectangles for EXIF orientations 6 and 3 on one 400 x 300 preview.
 */
package com.evvolor.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvolor.app.R;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Small rules: the supported countries of the brand, and crop rectangles mapped to EXIF-stored pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void propertiesKeepOnlyTheBrandsCountriesSortedByName() throws Exception {
		JSONArray all = new JSONArray(IOUtils.toString(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.countries)));
		List<String> pnp = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject country = all.getJSONObject(i);
			// Matching the quoted name in the array's JSON text keeps only countries whose brands
			// hold exactly the string pnp, not a longer one that merely contains it.
			if (country.getJSONArray("brands").toString().contains("\"pnp\"")) {
				pnp.add(country.getString("countryName"));
			}
		}
		// If every country were pnp, an unfiltered list would pass as well, so the filter would go
		// untested.
		assertTrue("countries.json should hold a country of another brand", pnp.size() < all.length());
		Collections.sort(pnp);

		assertArrayEquals(pnp.toArray(), AbstractMainApplication.getInstance().properties.supportedCountryNames());
	}

	@Test
	public void cropRectangleFollowsTheStoredLayout() {
		// upright preview 400 x 300, crop 200 wide and 100 high at (40, 30)
		Rect crop = new Rect(40, 30, 240, 130);
		// 6: stored 300 x 400, turned 90 clockwise for display; preview x runs up the stored image
		// from its bottom, preview y runs across it
		assertEquals(new Rect(30, 160, 130, 360), ImageTransformationRectUtil.transform(400, 300, crop, 6));
		// 3: stored upside down, same axes
		assertEquals(new Rect(160, 170, 360, 270), ImageTransformationRectUtil.transform(400, 300, crop, 3));
	}
}
