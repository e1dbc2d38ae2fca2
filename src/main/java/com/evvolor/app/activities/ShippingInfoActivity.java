/*
 * Collects the buyer's name and email and lists the saved shipping addresses, then checks
 * everything before moving on to OrderReviewActivity. Name and email live in the SharedPreferences
 * file prefFile: onCreate fills the fields from it, and both addShippingAddressClicked and a
 * successful placeOrderClicked write the typed values back. The addresses come from
 * DatabaseHandler, where the checked flag marks the chosen one. updateCountry copies that
 * address's country into AbstractMainApplication each time the screen starts and before an order
 * is checked.
 */
package com.evvolor.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.adapters.ShippingAddressArrayAdapter;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.beans.ShippingAddress;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShippingInfoActivity extends BaseActivity {

	private DatabaseHandler dbHandler;

	private EasyTracker tracker;

    /**
     * Static, so it is shared by all instances; onCreate resets it to false each time the screen
     * is built.
     */
    public static boolean errorSendingData = false;

	private final String TAG = "ShippingInfoActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_info);
		dbHandler = new DatabaseHandler(this);

		tracker = EasyTracker.getTracker();

		Typeface bodyTexTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

		errorSendingData = false;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.shipping_info_header);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
		
		EditText _firstNameEditText = (EditText) findViewById(R.id.EditTextFirstName);
		_firstNameEditText.setTypeface(bodyTexTypeface);
		_firstNameEditText.setText(settings.getString("userFirstName", "").trim());
		
		EditText _lastNameEditText = (EditText) findViewById(R.id.EditTextLastName);
		_lastNameEditText.setTypeface(bodyTexTypeface);
		_lastNameEditText.setText(settings.getString("userLastName", "").trim());
		
		EditText _emailEditText = (EditText) findViewById(R.id.EditTextEmail);
		_emailEditText.setTypeface(bodyTexTypeface);
		_emailEditText.setText(settings.getString("userEmail", "").trim());

		ArrayList<ShippingAddress> shippingAddressesArray = dbHandler.getAllShippingAddresses();

		// With exactly one address, it is marked as chosen and the flag is stored, so the user
		// does not have to tick it; with none or several, the stored flags are left as they are.
		if (shippingAddressesArray.size() == 1) {
			shippingAddressesArray.get(0).setChecked(true);
			dbHandler.updateShippingAddressSetChecked(shippingAddressesArray.get(0));
		}

		ListView lv = (ListView) findViewById(R.id.shipping_address_list);
		ShippingAddressArrayAdapter addressListAdapter = new ShippingAddressArrayAdapter(this, shippingAddressesArray);
		lv.setAdapter(addressListAdapter);
		addressListAdapter.notifyDataSetChanged();

		dbHandler.close();
	}

	/**
	 * Saves the typed name and email before leaving because ShippingAddressActivity comes back
	 * here with CLEAR_TOP, which builds this screen again, and onCreate refills the fields only
	 * from prefFile.
	 */
	public void addShippingAddressClicked(View view) {
		tracker.sendEvent("ui_action", "button_clicked", "add_shipping_address", null);
		AppsFlyerLib.sendTrackingWithEvent(this.getApplicationContext(), "shipping_info_activity", "add_shipping_address_clicked");

		EditText emailEditText = (EditText) findViewById(R.id.EditTextEmail);
		EditText firstNameEditText = (EditText) findViewById(R.id.EditTextFirstName);
		EditText lastNameEditText = (EditText) findViewById(R.id.EditTextLastName);

		SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userEmail", emailEditText.getText().toString().trim());
		editor.putString("userFirstName", firstNameEditText.getText().toString().trim());
		editor.putString("userLastName", lastNameEditText.getText().toString().trim());

		// commit writes synchronously, so the values are stored before the next screen opens.
		editor.commit();

		Intent intent = new Intent(this, ShippingAddressActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs the checks in order: an address exists, one is checked, no 8x8 photo when the country
	 * is in Europe, email and first name are filled, then the email format. Each later check is
	 * skipped once validated is false, so the dialog shows the first failure; last name is never
	 * required. On success the values are saved and the order review opens.
	 */
	public void placeOrderClicked(View view) {
    	Crashlytics.log(Log.DEBUG, TAG, "place order clicked");
    	
		boolean checked = false;
		boolean validated = true;
		String validationMessage = null;

		ArrayList<ShippingAddress> addressesArray = dbHandler.getAllShippingAddresses();

		if (addressesArray.isEmpty()) {
			validated = false;
			validationMessage = "Please add a shipping address";
		}
		else {
			for (int i = 0; i < addressesArray.size(); i++) {

				if (addressesArray.get(i).isChecked()) {
					checked = true;
				}
			}
			if (!checked) {
				validated = false;
				validationMessage = "Please select a shipping address";
			}
		}

		// Runs whether or not the address checks passed, so the app-wide country is set from the
		// checked address before isEurope() is called below.
		updateCountry();

		if (validated) {
			if (AbstractMainApplication.isEurope()) {
				for (Photo photo : dbHandler.getAllPhotos()) {
					// While isEurope() is true, one 8x8 photo is enough to block the order.
					if (photo.getPaperSize() == Photo.DIM8x8) {
						validated = false;
						validationMessage = "Photo size 8x8 is not supported in this country";
						break;
					}
				}
			}
		}

		EditText emailEditText = (EditText) findViewById(R.id.EditTextEmail);
		EditText firstNameEditText = (EditText) findViewById(R.id.EditTextFirstName);
		EditText lastNameEditText = (EditText) findViewById(R.id.EditTextLastName);

		if (validated && (emailEditText.getText().toString().equalsIgnoreCase("") 
								|| firstNameEditText.getText().toString().equalsIgnoreCase(""))) {
			validated = false;
			validationMessage = "Fields must not be empty";
		}
		else if (validated && !emailValidator(emailEditText.getText().toString())) {
			validated = false;
			validationMessage = "Invalid email";
		}

		if (!validated) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(validationMessage)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			builder.create().show();
		}
		else {
			//store shipping information in preferences
			SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString ("userEmail", emailEditText.getText().toString().trim());
			editor.putString ("userFirstName", firstNameEditText.getText().toString().trim());
			editor.putString ("userLastName", lastNameEditText.getText().toString().trim());

			editor.commit();

			// Attaches the trimmed email and first name to crash reports from here on.
			Crashlytics.setUserEmail(emailEditText.getText().toString().trim());
			Crashlytics.setUserName(firstNameEditText.getText().toString().trim());

			tracker.sendEvent("ui_action", "button_clicked", "checkout", null);
			AppsFlyerLib.sendTrackingWithEvent(this.getApplicationContext(), "shipping_info_activity", "checkout_clicked");
			
			Intent intent = new Intent(this, OrderReviewActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Uses the first checked address if several are checked; with none, the app-wide country keeps
	 * its previous value.
	 */
	public void updateCountry() {
		List<ShippingAddress> checkedShippingAddresses = dbHandler.getCheckedShippingAddresses();
		String country;
		if (checkedShippingAddresses.size()>0) {
			country = checkedShippingAddresses.get(0).getCountry();
			AbstractMainApplication.setCountry(country);
		}
	}
	private boolean emailValidator(String email) {

		Pattern pattern;
		Matcher matcher;

		final String EMAIL_PATTERN = ".+@.+\\.[a-z]+";
		
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);

        return matcher.matches();
 
    }


	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the country on every start, including a return from another screen, so it
		// follows the address that is currently checked.
		updateCountry();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
