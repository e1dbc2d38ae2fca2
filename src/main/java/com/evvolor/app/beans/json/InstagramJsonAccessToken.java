/*
 * Holds the token request reply: the access token and the id of the user it belongs to.
 */
package com.evvolor.app.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OAuth token request. The token arrives under the key access_token.
 */
public class InstagramJsonAccessToken {

	@SerializedName("access_token")
	public String accessToken;

	public User user;

	public static class User {

		public String id;
	}
}
