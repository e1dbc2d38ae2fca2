/*
 * Holds one page of media entries and, under pagination, the URL of the following page.
 */
package com.evvolor.app.beans.json;

/**
 * One page of recent media. Field names match the JSON keys, so next_url keeps its underscore.
 */
public class InstagramJson {

	public InstagramgJsonData[] data;

	public Pagination pagination;

	public static class Pagination {

		public String next_url;
	}
}
