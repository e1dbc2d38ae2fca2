/*
 * Holds one page of album entries plus the link to the next page.
 */
package com.evvolor.app.beans.json;

/**
 * One page of the albums reply. paging.next links the following page.
 */
public class FacebookJsonAlbums {

	public FacebookJsonAlbum[] data;

	public FacebookJsonPaging paging;
}
