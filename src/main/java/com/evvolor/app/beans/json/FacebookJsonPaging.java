/*
 * Holds only the next-page link string of a paged response.
 */
package com.evvolor.app.beans.json;

public class FacebookJsonPaging {
	
	public String next;

}
