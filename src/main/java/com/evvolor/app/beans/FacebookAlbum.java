/*
 * An album that is loaded page by page. It keeps the URL of the next page of photos and picks a
 * cover image lazily from its images.
 */
package com.evvolor.app.beans;

import java.util.Iterator;

public class FacebookAlbum extends Album {

	public final String coverPhotoId;
	
	private String nextPhotosPageUrl;
	
	private NetworkImage cover;
	
	public FacebookAlbum(String displayName, String coverPhotoId) {
		super(displayName);
		this.coverPhotoId = coverPhotoId;
	}
	
	public NetworkImage getCover() {
		// The cover is the image whose string id equals coverPhotoId, or else the first image.
		// Once found it is cached. While images is empty it stays null and is searched again on
		// the next call. Each match is cast to NetworkImage.
		if (cover == null) {
			if (coverPhotoId != null && coverPhotoId.length() > 0)
				for (Image image : images)
					if (coverPhotoId.equals(image.getStringId())) {
						cover = (NetworkImage) image;
						break;
					}
			if (cover == null && images.size() > 0)
				cover = (NetworkImage) images.get(0);
		}
		return cover;
	}
	
	public String getNextPhotosPageUrl() {
		return nextPhotosPageUrl;
	}
	
	public void setNextPhotosPageUrl(String nextPageUrl) {
		this.nextPhotosPageUrl = nextPageUrl;
	}
	
}
