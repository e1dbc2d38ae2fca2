/*
 * Holds one media entry: its id plus its standard-resolution and thumbnail image URLs.
 */
package com.evvolor.app.beans.json;

/**
 * One media entry. Field names match the JSON keys.
 */
public class InstagramgJsonData {

	public String id;

	public Images images;

	public static class Images {

		public Image standard_resolution;

		public Image thumbnail;
	}

	public static class Image {

		public String url;
	}
}
