/*
 * Reports a share action with the selected and free image counts and posts it as JSON in the
 * background. The constructor fills the exposed fields from AppMetaData and the given counts.
 * send() starts a one-shot AsyncTask that serializes the event with toJson and POSTs it to the
 * fb_share_events path. The server response is ignored, and errors are not passed back to the
 * caller.
 */
package com.evvolor.app.events;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.Expose;
import com.evvolor.app.utils.AppMetaData;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FBShareEvent extends Event
{
	@Expose
	private String brand;

	public FBShareEvent(Context context, int selectedCount, int freeCount)
	{
		super(2);
		this.brand = "pnp";
		AppMetaData appMetaData = new AppMetaData(context);
		this.setInstallationUUID(appMetaData.getInstallationUUID());
		this.setAndroidId(appMetaData.getAndroidId());
		// Both counts are stored exactly as given, with no range check.
		this.selectedImages = selectedCount;
		this.freeImages = freeCount;
	}
	
	@Expose
	private int selectedImages;
	@Expose
	private int freeImages;

	private class fbShareEventSendTask extends AsyncTask<FBShareEvent, Void, Void> {

		private final String TAG = "sendStartupEventToServerTask";
		private ProgressDialog dialog;

		private fbShareEventSendTask() {
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(FBShareEvent... eventsToSend) {
			// The task expects exactly one event. With any other argument count it sends nothing.
			if (eventsToSend == null || eventsToSend.length != 1) {
				return null;
			}

			FBShareEvent event = eventsToSend[0];

			String eventJSON = event.toJson();
			
	        // A new client is created for each send, and its connection manager is shut down in
	        // finally so connections are released on every path.
	        HttpClient     httpClient = new DefaultHttpClient();
	        try 
	        {
	        	URI targetUrl = new URI("https://api.photoapp.example/".concat("/fb_share_events"));
	        	HttpPost request = new HttpPost(targetUrl);
	        	StringEntity params =new StringEntity(eventJSON,"UTF8");
	    	    request.addHeader("Accept", "application/json");
	            request.addHeader("content-type", "application/json");
	            request.setEntity(params);
	            // The response is not read. IOException text goes to standard output, and any
	            // other exception ends the task without output.
	            httpClient.execute(request);
	              
	        }catch (IOException e) {
	        	System.out.println(e.toString());
	        }catch (URISyntaxException e) {		        	
	        } 
	        catch(Exception e)
	        {

	        }
	        finally
	        {
	              httpClient.getConnectionManager().shutdown();
	        }
			
			return null;
		}

	}
	
	public void send()
	{
		// Each call creates a new task, because an AsyncTask instance can execute only once.
		// doInBackground then runs off the calling thread.
		new fbShareEventSendTask().execute(this);
	}

	
}
