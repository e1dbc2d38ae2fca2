/*
 * Public fields for one album: id, name, cover photo and photos object.
 */
package com.evvolor.app.beans.json;

public class FacebookJsonAlbum {
	
	public String id;
	
	public String name;

	public String cover_photo;
	
	public FacebookJsonPhotos photos;
}
