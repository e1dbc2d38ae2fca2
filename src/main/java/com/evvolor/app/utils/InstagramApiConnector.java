/*
 * Turns Instagram JSON text into the app's image list: parse yields an InstagramJson via Gson, and
 * getInstagramImagesFromJson maps each data entry to a NetworkImage in the given album, using the
 * standard resolution and thumbnail URLs.
 */
package com.evvolor.app.utils;

import com.google.gson.Gson;
import com.evvolor.app.beans.Album;
import com.evvolor.app.beans.Image;
import com.evvolor.app.beans.NetworkImage;
import com.evvolor.app.beans.json.InstagramJson;
import com.evvolor.app.beans.json.InstagramgJsonData;

import java.util.ArrayList;
import java.util.List;

public class InstagramApiConnector {

	private Gson gson;

	public InstagramApiConnector(){
		gson = new Gson();
	}
	
	public InstagramJson parse(String data){
		return gson.fromJson(data, InstagramJson.class);
	}
	
	public List<Image> getInstagramImagesFromJson(InstagramJson instagramJson, Album album){
		List<Image> instagramImages = new ArrayList<Image>(instagramJson.data.length);
		for(InstagramgJsonData ijd : instagramJson.data){
			Long extractedId = instagramIdExtractor(ijd.id);
			NetworkImage ni = new NetworkImage(extractedId, "Instagram", ijd.images.standard_resolution.url,
                    ijd.images.thumbnail.url, album);
			instagramImages.add(ni);
		}
		return instagramImages;
	}

	/**
	 * Keeps the text before the first underscore and decodes it as a long, so "123_456" gives 123;
	 * a non-numeric prefix throws NumberFormatException.
	 */
	Long instagramIdExtractor(String id){
		String firstPartId = id.split("_")[0];
		return Long.decode(firstPartId);
	}
	
}
