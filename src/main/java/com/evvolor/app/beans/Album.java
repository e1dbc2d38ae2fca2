/*
 * Holds a named album's images and a separate count of selected images. The count changes only
 * through increaseImageCount, decreaseImageCount and resetImageSelection, not from the images' own
 * selected flags, so callers must keep the two in step. resetImageSelection brings them back
 * together by zeroing the count and clearing the flag on each image.
 */
package com.evvolor.app.beans;

import java.util.ArrayList;
import java.util.List;

public class Album {

	private String displayName;
	private int numOfSelectedImages;
	
	/**
	 * Protected so subclasses such as FacebookAlbum can read the list directly.
	 */
	protected List<Image> images = new ArrayList<Image>();

	public String getDisplayName() {
		return this.displayName;
	}

	public List<Image> getImages() {
		return this.images;
	}
	
	public int getNumOfSelectedImages() {
		return this.numOfSelectedImages;
	}
	
	public Album(String displayName) {
		this.displayName = displayName;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}
	
	public void increaseImageCount() {
		this.numOfSelectedImages++;
	}
	
	public void decreaseImageCount() {
		// No lower bound, so an unmatched decrease makes the count negative.
		this.numOfSelectedImages--;
	}
	
	public void resetImageSelection() {
		this.numOfSelectedImages = 0;
		for (int j = 0; j < this.images.size(); j++) {
			this.images.get(j).setSelected(false);
		}
	}
}
