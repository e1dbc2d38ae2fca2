/*
 * Base for the events sent to the event server. A subclass fixes the type through the constructor,
 * the caller sets the two installation ids, and toJson writes the result. Ids left unset stay
 * null, and Gson leaves null fields out of the JSON by default.
 */
package com.evvolor.app.events;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

/**
 * Base of the events posted to the event server. The JSON carries type, installationUUID and
 * androidId beside the subclass's own @Expose fields.
 */
public abstract class Event
{
	@Expose
	private int type;
	@Expose
	private String installationUUID;
	@Expose
	private String androidId;

	/**
	 * type is 1 for startup, 2 for Facebook-share and 3 for rate-dialog events.
	 */
	public Event(int type)
	{
		this.type = type;
	}

	public void setInstallationUUID(String installationUUID)
	{
		this.installationUUID = installationUUID;
	}

	public void setAndroidId(String androidId)
	{
		this.androidId = androidId;
	}

	// Serializes only the fields marked with @Expose.
	public String toJson()
	{
		// A new Gson is built on every call; it walks superclass fields too, so these base fields
		// join the subclass's exposed ones.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJson(this);
	}
}
