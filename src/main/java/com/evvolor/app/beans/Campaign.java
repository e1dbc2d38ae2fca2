/*
 * Immutable row of the campaigns table: type, key and value as integers, set once in the
 * constructor and read through the getters.
 */
package com.evvolor.app.beans;

/**
 * One row of the campaigns table, in its column order.
 */
public class Campaign {

	private final int campaignType;
	private final int campaignKey;
	private final int campaignValue;

	public Campaign(int campaignType, int campaignKey, int campaignValue) {
		this.campaignType = campaignType;
		this.campaignKey = campaignKey;
		this.campaignValue = campaignValue;
	}

	public int getCampaignType() {
		return campaignType;
	}

	public int getCampaignKey() {
		return campaignKey;
	}

	public int getCampaignValue() {
		return campaignValue;
	}
}
