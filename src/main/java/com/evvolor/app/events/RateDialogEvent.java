/*
 * Records the user's action in a rating dialog and posts it as JSON to the app_reviews path in the
 * background. The constructor gathers installation identifiers, the version name, the dialog name
 * and the caller activity name. toJson serializes the exposed fields, and send() runs a one-shot
 * AsyncTask that POSTs them. Every exception during the request is reported to Crashlytics.
 */
package com.evvolor.app.events;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.evvolor.app.utils.AppMetaData;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RateDialogEvent extends Event
{
	private class RateDialogEventSendTask extends AsyncTask<RateDialogEvent, Void, Void>
    {
		@Override
		protected Void doInBackground(RateDialogEvent... eventsToSend)
        {
			// Exactly one event is required. Any other count returns without a request.
			if(eventsToSend == null || eventsToSend.length != 1)
            {
				return null;
			}
			
			RateDialogEvent event = eventsToSend[0];			
			String eventJSON = event.toJson();

	        // A new client is created per request and shut down in finally, whether or not the
	        // POST succeeds.
	        HttpClient     httpClient = new DefaultHttpClient();
	        try
            {
	        	URI targetUrl = new URI("https://api.photoapp.example/".concat("/app_reviews"));
	        	HttpPost request =  new HttpPost(targetUrl);
	        	StringEntity params = new StringEntity(eventJSON,"UTF8");
	    	    request.addHeader("Accept", "application/json");
	            request.addHeader("Content-type", "application/json");
	            request.setEntity(params);
	            // Neither the response status nor its body is checked.
	            httpClient.execute(request); 
	        }
	        catch(IOException e)
            {
               Crashlytics.logException(e);
	        }
            catch (URISyntaxException e)
            {
                Crashlytics.logException(e);
	        }
            catch(Exception e)
            {
                // Catches runtime failures, for example a null eventJSON rejected by StringEntity,
                // so the background thread does not crash.
                Crashlytics.logException(e);
	        }
	        finally
	        {
	        	httpClient.getConnectionManager().shutdown();
	        }
			
			return null;
		}
	}

    @Expose
    private String brand;
    @Expose
    private int dialogAction;
    @Expose
    private String activityName;
    @Expose
    private String versionName;
    @Expose
    private String dialogName;

    /**
     * These values go out as dialogAction. later() sends 0, the report-a-problem listener sends 1,
     * and both rate buttons send 2.
     */
    public static final int RATE_ACTION_LATER = 0;
    public static final int RATE_ACTION_PROBLEM = 1;
    public static final int RATE_ACTION_RATE = 2;

	public RateDialogEvent(int dialogAction, String callerActivityName, String dialogName, Context context)
	{
		super(3);
		this.brand = "pnp";
        this.dialogName = dialogName;
		AppMetaData appMetaData = new AppMetaData(context);
		this.setInstallationUUID(appMetaData.getInstallationUUID());
		this.setAndroidId(appMetaData.getAndroidId());
        this.dialogAction = dialogAction;
        this.activityName = callerActivityName;
        this.versionName = appMetaData.getVersionName();
	}

    // Serializes only the fields marked with @Expose.
    @Override
    public String toJson()
    {
        final GsonBuilder myGsonBuilder = new GsonBuilder();
        // Gson includes superclass fields only if they also carry @Expose. The output is shaped
        // like {"brand":"pnp","dialogAction":2,"activityName":...}.
        myGsonBuilder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = myGsonBuilder.create();
        return gson.toJson(this);
    }
	
	public void send()
	{
		// A new task is created per call, because an AsyncTask can execute only once.
		new RateDialogEventSendTask().execute(this);
	}
	
}
