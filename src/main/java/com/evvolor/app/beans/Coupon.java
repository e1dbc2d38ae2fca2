/*
 * Holds one coupon validation reply in four fields that nothing here sets, so they come from
 * parsing the JSON reply. toString lists all four for logging.
 */
package com.evvolor.app.beans;

/**
 * The reply of /coupons/validate, e.g. {"valid":true,"type":3,"value":10,"message":"10% off"}.
 * Field names are the JSON keys. The message comes with valid and invalid coupons alike.
 */
public class Coupon {

	private boolean valid;
	private int type;
	private float value;
	private String message;

	public boolean isValid() {
		return valid;
	}

	public int getType() {
		return type;
	}

	public float getValue() {
		return value;
	}

	public String getErrorMessgae() {
		return message;
	}

	@Override
	public String toString() {
		return "Coupon [valid=" + valid + ", type=" + type + ", value=" + value
				+ ", message=" + message + "]";
	}
}
