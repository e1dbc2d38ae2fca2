/*
 * Holds one page of photo entries plus the next-page link.
 */
package com.evvolor.app.beans.json;

/**
 * One page of an album's photos, inside an album or as a reply of its own.
 */
public class FacebookJsonPhotos {

	public FacebookJsonPhoto[] data;

	public FacebookJsonPaging paging;
}
