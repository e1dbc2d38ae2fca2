/*
 * Keeps a media store image's file path, which getURI and getImageData both return, and a
 * thumbnail path that DeviceAlbum may set later from its loader thread.
 */
package com.evvolor.app.beans;

public class DeviceImage extends Image {

	private String imageData;
	private String thumbnailData;
	
	public DeviceImage(int id, String imageData, String thumbnailData, String bucketDisplayName) {
		super(id, bucketDisplayName);
		this.imageData = imageData;
		this.thumbnailData = thumbnailData;
	}

	public String getURI() {
		return imageData;
	}

	public String getImageData() {
		return imageData;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	/**
	 * Synchronized with the setter because the thumbnail is written on a background thread. It
	 * reads null until that write happens.
	 */
	public synchronized String getThumbnailData() {
		return thumbnailData;
	}

	public synchronized void setThumbnailData(String thumbnailData) {
		this.thumbnailData = thumbnailData;
	}

	
}
