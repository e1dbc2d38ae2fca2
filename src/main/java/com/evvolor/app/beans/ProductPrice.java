/*
 * Holds one price entry: product type, quantity pricing value, price with currency, region and
 * group type. The constructor sets every field and each has a plain setter, with no validation;
 * accessors are camel case while fields stay snake case.
 */
package com.evvolor.app.beans;

public class ProductPrice {

	private int product_type;
	private int quantity_pricing;
	/**
	 * A float, so prices carry binary rounding, e.g. 0.1 is not stored exactly.
	 */
	private float price;
	private String currency;
	private String region;
	private int group_type;

	public ProductPrice(int product_type, int quantity_pricing, float price,
			String currency, String region, int group_type) {
		super();
		this.product_type = product_type;
		this.quantity_pricing = quantity_pricing;
		this.price = price;
		this.currency = currency;
		this.region = region;
		this.group_type = group_type;
	}

	public int getProductType() {
		return product_type;
	}

	public void setProductType(int product_type) {
		this.product_type = product_type;
	}

	public int getQuantityPricing() {
		return quantity_pricing;
	}

	public void setQuantityPricing(int quantity_pricing) {
		this.quantity_pricing = quantity_pricing;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getGroupType() {
		return group_type;
	}

	public void setGroupType(int group_type) {
		this.group_type = group_type;
	}

}
