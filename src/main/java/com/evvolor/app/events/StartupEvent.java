/*
 * Reports an app start with device, OS and install data, then stores two review flags returned by
 * the server. The constructor gathers AppMetaData values and Build fields, and sets the
 * Crashlytics user identifier. send() runs a background task that POSTs the exposed fields to the
 * startup_events path. On HTTP 200, the task parses the reply as a string map and writes
 * review_post_purchase and review_retuning_user into the "prefFile" preferences.
 */
package com.evvolor.app.events;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.evvolor.app.utils.AppMetaData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartupEvent extends Event
{
	@Expose
	private String brand;

	@Expose
	private String versionName;
	@Expose
	private long firstInstallTime;
	@Expose
	private long lastUpdateTime;
	@Expose
	private String deviceModel;
	@Expose
	private String osRelease;
	@Expose
	private int osVersionCode;
    /**
     * Not exposed, so it is left out of the JSON. The background task uses it to reach shared
     * preferences.
     */
    private Context context;

	public StartupEvent(Context context)
	{
		super(1);

        this.context = context;
		this.brand = "pnp";
		AppMetaData appMetaData = new AppMetaData(context);
		this.setInstallationUUID(appMetaData.getInstallationUUID());
		this.setAndroidId(appMetaData.getAndroidId());

		this.versionName = appMetaData.getVersionName();
		this.firstInstallTime = appMetaData.getInstallTime();
		this.lastUpdateTime = appMetaData.apkUpdateTime();
		this.deviceModel = Build.MODEL;
		this.osRelease = Build.VERSION.RELEASE;
		// SDK_INT is the numeric API level, while osRelease holds the user-visible version string.
		this.osVersionCode = Build.VERSION.SDK_INT;
        // Links later crash reports to the same installation UUID that is sent in the event.
        Crashlytics.setUserIdentifier(appMetaData.getInstallationUUID());
	}

    // Serializes only the fields marked with @Expose.
    @Override
    public String toJson() {
        final GsonBuilder myGsonBuilder = new GsonBuilder();
        myGsonBuilder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = myGsonBuilder.create();
        return gson.toJson(this);
    }

	private class startupEventSendTask extends AsyncTask<StartupEvent, Void, Void> {

		private final String TAG = "StartupEvent";
		private ProgressDialog dialog;

		private startupEventSendTask() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(StartupEvent... eventsToSend) {
			if (eventsToSend == null || eventsToSend.length != 1) {
				return null;
			}

			StartupEvent event = eventsToSend[0];

			String eventJSON = event.toJson();

	        HttpClient     httpClient = new DefaultHttpClient();
            final Gson gson = new Gson();

            // The TypeToken keeps the generic map type that erasure would otherwise lose, so Gson
            // builds a HashMap of String to String.
            Type typeOfHM = new TypeToken<HashMap<String, String>>() {}.getType();

	        try
            {
	        	URI targetUrl = new URI("https://api.photoapp.example/".concat("/startup_events"));
	        	HttpPost request =  new HttpPost(targetUrl);
	        	StringEntity params = new StringEntity(eventJSON,"UTF8");
	    	    request.addHeader("Accept", "application/json");
	            request.addHeader("content-type", "application/json");
	            request.setEntity(params);
	            HttpResponse response = httpClient.execute(request);
                // Any status other than 200 becomes an IOException, which is logged, so the stored
                // preferences keep their previous values.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("Bad response: " + response.getStatusLine());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));

                // Only the first line is parsed, so the server reply must be a single-line JSON
                // object.
                String apiResponse = br.readLine();

                HashMap<String,String> responseHashMap = gson.fromJson(apiResponse, typeOfHM);

                // The context is the one passed to the constructor and kept on the event for this
                // step.
                SharedPreferences settings = event.context.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Boolean.valueOf is true only for "true" in any case. A missing key gives null,
                // which becomes false. For example, "TRUE" stores true and an absent key stores
                // false.
                editor.putBoolean("review_post_purchase", Boolean.valueOf(responseHashMap.get("review_post_purchase")));
                editor.putBoolean("review_retuning_user", Boolean.valueOf(responseHashMap.get("review_retuning_user")));
                // commit writes synchronously, which is acceptable here because this runs on the
                // background thread.
                editor.commit();
	        }
	        catch (IOException ioEx)
            {
	            Log.e(TAG, ioEx.toString(), ioEx);
	        }
            catch (URISyntaxException ex) {
	            Log.e(TAG, ex.toString(), ex);
	        }
            catch(Exception ex)
            {
                Log.e(TAG, ex.toString(), ex);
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

		// A new task is created per call, because an AsyncTask can execute only once.
		new startupEventSendTask().execute(this);
	}
}
