/*
 * Holds one size's pixel height and that size's image URL.
 */
package com.evvolor.app.beans.json;

/**
 * One stored size of a photo.
 */
public class FacebookJsonImage {

	public int height;

	public String source;
}
