/*
 * Launch screen with no layout. onCreate reports the start, then a background task fetches the
 * price list and rewrites the products table through the inherited dbHandler. Back on the main
 * thread, the task opens the gallery or the no-service screen and closes this activity. A refused
 * status, an unreadable reply or an exception leaves the table untouched.
 */
package com.evvolor.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolor.app.beans.ProductPrice;
import com.evvolor.app.events.StartupEvent;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The launcher. It reports the start, replaces the stored price list with the server's and opens
 * the gallery, or the no-service screen when the price list can't be loaded. It has no layout.
 */
public class AppMainActivity extends BaseActivity {

	private static final String TAG = AppMainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent before the fetch starts, so it goes out even when the price list later fails.
		new StartupEvent(this).send();
		new loadPriceListTask().execute();
	}

	/**
	 * The reply is a JSON array of ProductPrice with its field names as keys. The stored rows are
	 * replaced only when the whole list has been read.
	 */
	private class loadPriceListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			Gson gson = new Gson();
			Type arrayListType = new TypeToken<ArrayList<ProductPrice>>(){}.getType();
			try {
				URI url = new URI("https://api.example/".concat("/prices?brand=pnp"));
				HttpGet request = new HttpGet(url);
				request.addHeader("Accept", "application/json");
				HttpResponse response = httpClient.execute(request);
				String json = EntityUtils.toString(response.getEntity(), "UTF-8");
				// Any status other than 200 counts as failure, after the body has already been
				// read for nothing but this check.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.e(TAG, "Price list refused: " + response.getStatusLine());
					return false;
				}
				ArrayList<ProductPrice> prices = gson.fromJson(json, arrayListType);
				// Gson gives null for an empty body, so an empty reply keeps the old rows. A reply
				// of [] instead yields an empty list and empties the table.
				if (prices == null) {
					return false;
				}
				dbHandler.deleteAllProducts();
				for (ProductPrice price : prices) {
					dbHandler.addProductPrice(price);
				}
				return true;
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
				Crashlytics.logException(e);
				return false;
			} finally {
				// Runs on every path, after the return value has been decided.
				httpClient.getConnectionManager().shutdown(); //release resources
			}
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			// An exception, a status other than 200 and a null list all arrive here as false.
			Intent intent = new Intent(AppMainActivity.this, loaded ? GalleryActivityNew.class : NoServiceActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
