/*
 * Carries one shipping address between stored rows, the on-screen form and the order JSON. The
 * three constructors build an empty address, a new address and a stored one; the last delegates to
 * the second and then adds the row id. Setters change single fields, and displayShippingAddress
 * formats the whole address for display.
 */
package com.evvolor.app.beans;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

/**
 * A recipient's address. The address fields are @Expose, so they go out with the order JSON;
 * the row id and the checked flag stay on the device.
 */
public class ShippingAddress {

	/**
	 * 0 for an address built without a row id, as with the eight-argument constructor.
	 */
	private int id;
	@Expose
	private String name;
	@Expose
	private String lastName;
	@Expose
	private String street_a;
	@Expose
	private String street_b;
	@Expose
	private String city;
	@Expose
	private String state;
	@Expose
	private String zip;
	@Expose
	private String country;
	/**
	 * Not exposed, so the on-screen selection never reaches the order JSON; false for every new
	 * object.
	 */
	private boolean checked;

	/**
	 * Leaves every text field null, the id 0 and checked false.
	 */
	public ShippingAddress() {

	}

	/**
	 * A new address, not yet stored and not checked.
	 */
	public ShippingAddress(String name, String lastName, String street_a, String street_b,
			String city, String state, String zip, String country) {
		this.name = name;
		this.lastName = lastName;
		this.street_a = street_a;
		this.street_b = street_b;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
	}

	public ShippingAddress(int id, String name, String lastName, String street_a,
			String street_b, String city, String state, String zip, String country) {
		// Delegates first so the eight fields are set exactly as for a new address, then adds the
		// row id.
		this(name, lastName, street_a, street_b, city, state, zip, country);
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStreet_a() {
		return street_a;
	}

	public void setStreet_a(String street_a) {
		this.street_a = street_a;
	}

	public String getStreet_b() {
		return street_b;
	}

	public void setStreet_b(String street_b) {
		this.street_b = street_b;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Name, street lines, city line and country, one per line. An empty second street line is
	 * left out.
	 */
	public String displayShippingAddress() {
		StringBuilder sb = new StringBuilder();
		// StringBuilder writes a null field as the text null, so a missing name or last name shows
		// that way on screen.
		sb.append(name).append(" ").append(lastName).append("\n");
		sb.append(street_a).append("\n");
		if (!TextUtils.isEmpty(street_b)) {
			sb.append(street_b).append("\n");
		}
		// The third line is the city, a comma, the state, a space and the zip.
		sb.append(city).append(", ").append(state).append(" ").append(zip).append("\n");
		// The country ends the text, with no trailing newline.
		sb.append(country);
		return sb.toString();
	}
}
