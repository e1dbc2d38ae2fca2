/*
 * An image known by remote URLs for its full size and thumbnail. It keeps a reference to the album
 * holding it, and all three fields are fixed at construction.
 */
package com.evvolor.app.beans;

public class NetworkImage extends Image {

	public final String fullSizeUrl;
	public final String thumbnailUrl;
	public final Album album;
	
	public NetworkImage(long id, String bucketDisplayName, String fullSizeUrl, String thumbnailUrl, Album album) {
		super(id, bucketDisplayName);
		this.fullSizeUrl = fullSizeUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.album = album;
	}

}
