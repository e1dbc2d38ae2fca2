/*
 * Holds a photo's id, thumbnail URL and every stored size.
 */
package com.evvolor.app.beans.json;

/**
 * source is the thumbnail URL. images lists the sizes Facebook holds of the photo.
 */
public class FacebookJsonPhoto {

	public String id;

	public String source;

	public FacebookJsonImage[] images;
}
