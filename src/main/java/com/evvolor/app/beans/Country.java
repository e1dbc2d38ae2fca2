/*
 * Plain public-field holder for one country entry, so any key missing from the JSON leaves its
 * field null.
 */
package com.evvolor.app.beans;

import java.util.List;

/**
 * One entry of res/raw/countries.json. Field names are the JSON keys. countryName is the English
 * display name of the country, region the pricing region of product_pricing ("EU" for Europe).
 */
public class Country {

	public String countryName;

	public List<String> brands;

	public String currency;

	public String currencySymbol;

	public String region;
}
