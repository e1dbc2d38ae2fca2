/*
 * Pairs each group type with the integer passed to price lookups as the group kind.
 */
package com.evvolor.app.beans;

public enum GropuType {

	PRODUCT(1), SHIPMENT(2);
	
	public final int value;
	private GropuType(int value) {
		this.value = value;
	}
	
	
}
