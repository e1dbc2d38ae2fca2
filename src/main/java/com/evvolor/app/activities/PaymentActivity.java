/*
 * Card payment screen. payClicked checks the number, expiry and CVC in that order and shows the
 * first failure. A valid card is turned into a token and, with the order details from the starting
 * intent, posted as JSON by a background task. While the task runs, a progress dialog covers the
 * screen. onPostExecute dismisses it, then either finishes with RESULT_OK or shows the reply's
 * message or a generic failure.
 */
package com.evvolor.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.beans.stripe.StripeChargeRequest;
import com.evvolor.app.utils.AppMetaData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.Card;
import com.stripe.android.Stripe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Takes the card, gets a token for it from the Stripe client and posts the charge to the backend.
 * Started by OrderReviewActivity for result; only a paid charge returns RESULT_OK. Otherwise the
 * reason is shown and the screen stays.
 */
public class PaymentActivity extends BaseActivity {

	private final String TAG = PaymentActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		getSupportActionBar().setTitle(R.string.payment_title);
	}

	public void payClicked(View view) {
		TextView errorTextView = (TextView) findViewById(R.id.paymentErrorTextView);
		Card card = new Card(textOf(R.id.paymentCardNumber), textOf(R.id.paymentExpiryMonth),
				textOf(R.id.paymentExpiryYear), textOf(R.id.paymentCvc));
		if (!card.validateNumber()) {
			errorTextView.setText(R.string.payment_invalid_number);
		} else if (!card.validateExpiryDate()) {
			errorTextView.setText(R.string.payment_invalid_expiry);
		} else if (!card.validateCVC()) {
			errorTextView.setText(R.string.payment_invalid_cvc);
		} else {
			// Clears the message left by an earlier attempt.
			errorTextView.setText("");
			// The extras are those OrderReviewActivity.checkoutWithZoozClicked puts.
			Intent intent = getIntent();
			StripeChargeRequest chargeRequest = new StripeChargeRequest();
			chargeRequest.brand = "pnp";
			chargeRequest.stripeToken = Stripe.createToken(card);
			chargeRequest.orderUUID = intent.getStringExtra("orderUUID");
			chargeRequest.currency = intent.getStringExtra("currencyCode");
			// A missing extra gives 0 here and null for the string fields.
			chargeRequest.amount = intent.getIntExtra("amount", 0);
			chargeRequest.email = intent.getStringExtra("email");
			chargeRequest.firstName = intent.getStringExtra("firstName");
			chargeRequest.lastname = intent.getStringExtra("lastName");
			chargeRequest.installationUUID = new AppMetaData(this).getInstallationUUID();
			// Each valid tap starts a new task. The modal dialog shown in onPreExecute keeps
			// further taps out while the task runs.
			new sendChargeToServerTask().execute(chargeRequest);
		}
	}

	private String textOf(int editTextId) {
		// Every id passed here must name an EditText in activity_payment.
		return ((EditText) findViewById(editTextId)).getText().toString();
	}

	/**
	 * Posts the charge as JSON. The reply is {"paid":true|false,"message":"..."}; the task's result
	 * is null when the charge could not be sent or its reply not read.
	 */
	private class sendChargeToServerTask extends AsyncTask<StripeChargeRequest, Void, HashMap<String, String>> {
		private final String TAG = sendChargeToServerTask.class.getSimpleName();
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PaymentActivity.this);
			dialog.setMessage(getString(R.string.payment_processing));
			// Not cancelable, so Back cannot dismiss it while the charge is being sent.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(StripeChargeRequest... params) {
			Crashlytics.log(Log.DEBUG, TAG, "Async task: sending the charge");
			HttpClient httpClient = new DefaultHttpClient();
			Gson gson = new Gson();
			// The anonymous subclass keeps the generic type, so Gson builds a HashMap of strings.
			Type hashmapType = new TypeToken<HashMap<String, String>>() {
			}.getType();
			try {
				URI url = new URI("https://api.example/".concat("/charges"));
				HttpPost request = new HttpPost(url);
				request.addHeader("Accept", "application/json");
				request.addHeader("content-type", "application/json");
				request.setEntity(new StringEntity(gson.toJson(params[0]), "UTF8"));
				HttpResponse response = httpClient.execute(request);
				// Only the first line is parsed, so the reply must be JSON on a single line. The
				// status code is not checked, so any body is read the same way.
				BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
				// An empty body makes readLine return null, which Gson turns into a null result,
				// shown as the generic failure.
				return gson.fromJson(br.readLine(), hashmapType);
			} catch (Exception e) {
				Crashlytics.logException(e);
				Crashlytics.log(Log.ERROR, TAG, "Failed sending the charge to the server");
				return null;
			} finally {
				// Runs after the return value has been decided, on success and failure alike.
				httpClient.getConnectionManager().shutdown(); //release resources
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, String> reply) {
			dialog.dismiss();
			// paid is compared as text: Gson reads a JSON true into the string map as "true", and
			// anything else, including a missing key, counts as unpaid.
			if (reply != null && "true".equals(reply.get("paid"))) {
				setResult(RESULT_OK);
				finish();
			} else {
				TextView errorTextView = (TextView) findViewById(R.id.paymentErrorTextView);
				// A server message takes priority over the local payment_failed text.
				if (reply != null && reply.get("message") != null) {
					errorTextView.setText(reply.get("message"));
				} else {
					errorTextView.setText(R.string.payment_failed);
				}
			}
		}
	}
}
