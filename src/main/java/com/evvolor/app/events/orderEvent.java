/*
 * Carries an order's total price string in a Gson @Expose field.
 */
package com.evvolor.app.events;

import com.google.gson.annotations.Expose;

public class orderEvent
{
	@Expose
	private String price;
	
	public orderEvent(int quantity, String totalPrice)
	{
		this.price = totalPrice;
	}
}
