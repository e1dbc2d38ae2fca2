/*
 * Works out the Facebook-share reward from two stores: the database holds the campaign rows and
 * the photo count, and shared preferences hold the earned free images.
 * getFBShareEligibleFreeImages reads the database; the other two methods read or clear the
 * preference.
 */
package com.evvolor.app.utils;

import android.content.Context;

import com.evvolor.app.beans.Campaign;
import com.evvolor.app.db.DatabaseHandler;

import java.util.List;

/**
 * The Facebook-share campaign: sharing earns free images, and an order big enough gets them.
 * Nothing in the app shares or writes campaign rows; both come from outside.
 */
public class CampaignServices {

	/**
	 * campaigns.campaign_type of the Facebook-share campaign.
	 */
	private static final int FB_SHARE_CAMPAIGN = 1;

	/**
	 * The free images earned by sharing, an int in "prefFile".
	 */
	private static final String FB_SHARE_FREE_IMAGES = "fbShareFreeImages";

	private final Context context;

	public CampaignServices(Context context) {
		this.context = context;
	}

	/**
	 * The free images the order qualifies for. A row reads: from campaign_key photos in the order
	 * (copies counted), campaign_value images are free. Rows come sorted by key, so the last row
	 * the order reaches wins. No rows, or too few photos, give 0.
	 */
	public int getFBShareEligibleFreeImages() {
		// Uses its own handler and closes it before the loop, so no database stays open.
		DatabaseHandler db = new DatabaseHandler(context);
		int photosInOrder = db.getNumberOfPhotosInOrder();
		List<Campaign> campaigns = db.getCampaignByType(FB_SHARE_CAMPAIGN);
		db.close();

		int eligible = 0;
		for (Campaign campaign : campaigns) {
			// With rows (5, 1) and (10, 3), 7 photos give 1 and 12 photos give 3.
			if (campaign.getCampaignKey() <= photosInOrder) {
				eligible = campaign.getCampaignValue();
			}
		}
		return eligible;
	}

	/**
	 * The free images the user earned by sharing, 0 when none.
	 */
	public int getFBShareNumberOfFreeImages() {
		return context.getSharedPreferences("prefFile", Context.MODE_PRIVATE).getInt(FB_SHARE_FREE_IMAGES, 0);
	}

	/**
	 * Runs once the order's photos are uploaded. The earned images are a one-time reward that
	 * the purchase consumed, so they are cleared.
	 */
	public void postPurchaseTasks() {
		// remove drops the key, so later reads fall back to the default 0.
		context.getSharedPreferences("prefFile", Context.MODE_PRIVATE).edit().remove(FB_SHARE_FREE_IMAGES).commit();
	}
}
