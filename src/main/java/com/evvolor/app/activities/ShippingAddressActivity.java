/*
 * Shows a form for one shipping address, either empty for a new address or filled from the
 * database when the starting intent carries EDIT_ADDRESS with an ADDRESS_ID. updateViewForCountry
 * reconfigures the state and postcode fields whenever the country changes, from onCreate or from
 * the country picker, and setStateClicked offers a list of states only while the country is the
 * United States. Saving runs validateEmpty and validateZip, writes the address through
 * DatabaseHandler as an insert or an update depending on editMode, and returns to
 * ShippingInfoActivity.
 */
package com.evvolor.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.evvolor.app.R;
import com.evvolor.app.beans.ShippingAddress;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;

import java.util.Locale;

public class ShippingAddressActivity extends Activity {

	@Bind(R.id.addressFirstNameEditText) EditText firstName;
	@Bind(R.id.addressLastNameEditText) EditText lastName;
	@Bind(R.id.addressStreetAEditText) EditText addressStreetA;
	@Bind(R.id.addressStreetBEditText) EditText addressStreetB;
	@Bind(R.id.addressCity) EditText addressCity;
	@Bind(R.id.addressStateEditText) EditText addressState;
	@Bind(R.id.addressZipEditText) EditText addressZip;
	@Bind(R.id.addressCountryTextView) TextView addressCountry;
	@Bind(R.id.shippingAddressHeader) TextView titleTextView;

	private String[] countriesArray;

	/**
	 * Both are read from the intent in onCreate and decide in saveShippingAddressToDb whether the
	 * form inserts a new row or updates row addressId; addressId is 0 if the intent lacks
	 * ADDRESS_ID.
	 */
	private boolean editMode;
	private int addressId;

	private EasyTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);

		countriesArray = AbstractMainApplication.getInstance().properties.supportedCountryNames();

		// Must follow setContentView, since the binder looks the fields up in the inflated layout;
		// the bound fields are null before this line.
		ButterKnife.bind(this);

		tracker = EasyTracker.getTracker();

		Typeface bodyTexTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
		titleTextView.setTypeface(bodyTexTypeface);

		editMode = getIntent().getBooleanExtra("EDIT_ADDRESS", false);

		if (editMode) {
			addressId = getIntent().getIntExtra("ADDRESS_ID", 0);

			DatabaseHandler db = new DatabaseHandler(this);
			ShippingAddress shippingAddress = db.getShippingAddress(addressId);
			db.close();

			firstName.setText(shippingAddress.getName());
			lastName.setText(shippingAddress.getLastName());
			addressStreetA.setText(shippingAddress.getStreet_a());
			addressStreetB.setText(shippingAddress.getStreet_b());
			addressCity.setText(shippingAddress.getCity());
			// Called before the state and postcode are filled in because updateViewForCountry
			// clears both fields; in the other order the stored values would be wiped. For a US
			// address it also writes a placeholder into the state field, which the next line
			// overwrites.
			updateViewForCountry(shippingAddress.getCountry());
			addressState.setText(shippingAddress.getState());
			addressZip.setText(shippingAddress.getZip());
			addressCountry.setText(shippingAddress.getCountry());
		}
		else {
			updateViewForCountry(AbstractMainApplication.getCountry());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_shipping_address, menu);

		return true;
	}

	public void setCountryClicked(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] countries = AbstractMainApplication.getInstance().properties.supportedCountryNames();

		// Choosing an item reformats the form for that country, which also clears any state and
		// postcode already typed.
		builder.setItems(countries, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   // The 'which' argument contains the index position
			   // of the selected item
			    String selectedCountry = countriesArray[which];
				updateViewForCountry(selectedCountry);
            }
        });

		builder.create().show();
	}

	/**
	 * Resets state and postcode to plain text input with generic hints and no filters, then
	 * applies rules for two countries. The match is against the country's display name in the
	 * device's current language, ignoring case. For the United States the state field cannot be
	 * focused, so it is filled only through setStateClicked, and the postcode takes digits only.
	 * For the United Kingdom the postcode is forced to capitals and cut off at 8 characters. Other
	 * countries keep the generic settings.
	 */
	private void updateViewForCountry(String selectedCountry) {
		Log.i(ShippingAddressActivity.class.getSimpleName(), "Updating views for country: "+selectedCountry);
		addressCountry.setText(selectedCountry);
		// use some generic IMS settings for all countries
		addressState.setHint(R.string.shipping_address_state_province);
		addressState.setText("");
		addressState.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// remove all filters
		addressState.setFilters(new InputFilter[]{});
		// enable manual text input in the state field
		addressState.setFocusable(true);
		addressState.setFocusableInTouchMode(true);

		addressZip.setText("");
		addressZip.setHint(R.string.shipping_address_zip_postal);
		addressZip.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// remove filters
		addressZip.setFilters(new InputFilter[]{});
		// now we will set country-specific IMS fields settings
		if (selectedCountry.equalsIgnoreCase(Locale.US.getDisplayCountry())) {
			addressState.setText(R.string.shipping_address_state);
			// disable manual text input in the state field
			addressState.setFocusable(false);
			addressState.setFocusableInTouchMode(false);
			// numeric input in zip
			addressZip.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (selectedCountry.equalsIgnoreCase(Locale.UK.getDisplayCountry())) {
			addressZip.setHint(R.string.shipping_address_postcode);
			addressZip.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			addressZip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)
													, new InputFilter.AllCaps()});
		}
	}

	/**
	 * Only acts for the United States; for other countries the click does nothing and the state is
	 * typed into the field, which updateViewForCountry left focusable.
	 */
	public void setStateClicked(View view) {

		if (addressCountry.getText().toString().equalsIgnoreCase(Locale.US.getDisplayCountry())) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(R.array.us_states, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					String[] statesArray = getResources().getStringArray(R.array.us_states);
					String selectedState = statesArray[which];
					addressState.setText(selectedState);
				}
			});

			builder.create().show();

		}
	}


	public void saveShippingAddressClicked(View view) {
		// && stops at the first failing check, so at most one error dialog is shown per click.
		if (validateEmpty() && validateZip()) {
			tracker.sendEvent("ui_action", "button_clicked", "save_shipping_address", null);
			AppsFlyerLib.sendTrackingWithEvent(this.getApplicationContext(), "shipping_address_activity", "save_shipping_address_clicked");

			saveShippingAddressToDb();

			// CLEAR_TOP rebuilds the shipping info screen below the form, and finish() also
			// removes this form.
			Intent intent = new Intent(this, ShippingInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Requires country, first name, first street line, state and postcode; last name, second
	 * street line and city may be blank. isEmpty trims, so a field holding only spaces counts as
	 * empty.
	 */
	private boolean validateEmpty() {
		if (isEmpty(addressCountry) || isEmpty(firstName) || isEmpty(addressStreetA)
				|| isEmpty(addressState) || isEmpty(addressZip) ) {
			showErrorDialog("Fields must not be empty");
			return false;
		}
		return true;
	}

	/**
	 * Only UK postcodes are checked, and their length must be 6 to 8 characters: 'SW1A1AA' has 7
	 * and passes, while 'N11AA' has 5 and fails. Other countries pass with any length.
	 */
	private boolean validateZip() {
		boolean result = true;
		int lenght = addressZip.getText().length();
		if (addressCountry.getText().toString().equalsIgnoreCase(Locale.UK.getDisplayCountry())
				&& (lenght < 6 || lenght > 8)) {
			showErrorDialog("Postcode should be between 6 and 8 characters long");
			result = false;
		}
		return result;
	}


	/**
	 * Logs one validation-error event per failed check, then shows a dialog that can only be
	 * closed with OK.
	 */
	private void showErrorDialog(String message) {
		tracker.sendEvent("app_action", "form_validation_error", "shipping_address", null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	/**
	 * Builds the address from the current text of every field, including any left blank; in edit
	 * mode the same addressId is passed so the existing row is replaced. The handler is closed
	 * after either write.
	 */
	private void saveShippingAddressToDb() {

		DatabaseHandler db = new DatabaseHandler(this);

		if (!editMode) {
			ShippingAddress shippingAddress = new ShippingAddress(firstName.getText().toString(), lastName.getText().toString(),
					addressStreetA.getText().toString(), addressStreetB.getText().toString(),
					addressCity.getText().toString(), addressState.getText().toString(), addressZip.getText().toString(), addressCountry.getText().toString());

			db.addShippingAddress(shippingAddress);
		}
		else {
			ShippingAddress shippingAddress = new ShippingAddress(addressId, firstName.getText().toString(), lastName.getText().toString(),
					addressStreetA.getText().toString(), addressStreetB.getText().toString(),
					addressCity.getText().toString(), addressState.getText().toString(), addressZip.getText().toString(), addressCountry.getText().toString());

			db.updateShippingAddress(shippingAddress);
		}

		db.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private boolean isEmpty(TextView editText) {
		return editText.getText().toString().trim().length() <= 0;
	}
}
