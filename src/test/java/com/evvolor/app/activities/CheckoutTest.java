/*
 * Tests checkout under Robolectric with a stub server started before each test and stopped after
 * it. The shipping screen refuses an order for several reasons, shown in an alert, and otherwise
 * moves on to review. The address form normalises and bounds UK postcodes, takes US states from a
 * dialog and edits rows in place. Order review adds up print and shipping prices from seeded price
 * rows. It checks coupons with the server, and applies each coupon type to the total.
 */
package com.evvolor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.TestSupport;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.beans.ProductPrice;
import com.evvolor.app.beans.ShippingAddress;
import com.evvolor.app.db.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/** Shipping info, the address form with the UK postcode bounds, order review with coupons. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// Each test serves from its own empty media folder.
		server = StubServer.start(folder.newFolder("media"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void placeOrderRefusedWithoutAddressForEuropean8x8AndBadEmailElseAcceptedAndPrefsWritten() throws Exception {
		// An 8x8 print with no saved address, so the missing address is the first refusal.
		db.addPhotoIdReturned(new Photo(Photo.DIM8x8, 1, 1, "/sdcard/a.jpg", null, 0));
		refused(Robolectric.setupActivity(ShippingInfoActivity.class), "Please add a shipping address");

		db.addShippingAddress(new ShippingAddress("Ann", "Lee", "Hauptstr. 1", "", "Berlin", "BE", "10115", "Germany"));
		ShippingInfoActivity info = Robolectric.setupActivity(ShippingInfoActivity.class);
		type(info, R.id.EditTextFirstName, "Ann");
		type(info, R.id.EditTextLastName, "Lee");
		type(info, R.id.EditTextEmail, "ann@example.com");
		// With a German address, the 8x8 print is refused even though the name and email are
		// filled in.
		refused(info, "Photo size 8x8 is not supported in this country");

		Photo photo = db.getAllPhotos().get(0);
		// Switches to 4x6 so the country check passes and the email check is the one that fails.
		photo.setPaperSize(Photo.DIM4X6);
		db.updatePhoto(photo);
		// An address without a dot after the @ is refused as invalid.
		type(info, R.id.EditTextEmail, "ann@example");
		refused(info, "Invalid email");

		type(info, R.id.EditTextEmail, "ann@example.com");
		info.placeOrderClicked(null);
		assertEquals(OrderReviewActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// Mode 0 opens the same private file the screen wrote to.
		SharedPreferences prefs = info.getSharedPreferences("prefFile", 0);
		assertEquals("ann@example.com Ann Lee", prefs.getString("userEmail", "") + " " + prefs.getString("userFirstName", "")
				+ " " + prefs.getString("userLastName", ""));
	}

	@Test
	public void addressFormKeepsUkPostcodesTo6To8AddsUsStateFromDialogAndEditsRow() throws Exception {
		ShippingAddressActivity form = Robolectric.setupActivity(ShippingAddressActivity.class);
		chooseCountry(form, "United Kingdom");
		type(form, R.id.addressFirstNameEditText, "Ann");
		type(form, R.id.addressStreetAEditText, "1 Main St");
		type(form, R.id.addressCity, "London");
		type(form, R.id.addressStateEditText, "London");
		type(form, R.id.addressZipEditText, "ec1a 1bbxx");
		// The field upper-cases its input and keeps at most 8 characters: the 10 characters of
		// "ec1a 1bbxx" become "EC1A 1BB".
		assertEquals("EC1A 1BB", text(form, R.id.addressZipEditText));
		// Five characters is below the lower bound, so the form refuses to save and nothing
		// starts.
		type(form, R.id.addressZipEditText, "W1A1A");
		form.saveShippingAddressClicked(null);
		assertEquals("Postcode should be between 6 and 8 characters long", message());
		assertNull(shadowOf(form).getNextStartedActivity());
		// Six characters is the shortest postcode accepted.
		type(form, R.id.addressZipEditText, "W1A1AA");
		form.saveShippingAddressClicked(null);
		assertEquals(ShippingInfoActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The form leaves the Back stack, so it can't be saved a second time.
		assertTrue(form.isFinishing());
		assertEquals(1, db.getAllShippingAddresses().size());

		// The same form instance is reused for a second, US address.
		chooseCountry(form, "United States");
		form.setStateClicked(null);
		// The third state in the dialog is Arizona, as the saved row shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(form, R.id.addressZipEditText, "85001");
		form.saveShippingAddressClicked(null);
		List<ShippingAddress> rows = db.getAllShippingAddresses();
		assertEquals(Arrays.asList("London London W1A1AA United Kingdom", "London Arizona 85001 United States"),
				Arrays.asList(line(rows.get(0)), line(rows.get(1))));

		ShippingInfoActivity info = Robolectric.setupActivity(ShippingInfoActivity.class);
		ListView list = (ListView) info.findViewById(R.id.shipping_address_list);
		// Row 1 is the US address; its edit button starts the form with that row's data.
		list.getAdapter().getView(1, null, list).findViewById(R.id.shippingAddressEditButton).performClick();
		// Built from the intent that was started, so the form opens already filled in.
		form = Robolectric.buildActivity(ShippingAddressActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("Arizona 85001 United States", text(form, R.id.addressStateEditText) + " " + text(form, R.id.addressZipEditText)
				+ " " + text(form, R.id.addressCountryTextView));
		type(form, R.id.addressCity, "Phoenix");
		form.saveShippingAddressClicked(null);
		rows = db.getAllShippingAddresses();
		// Saving an edited row updates it, so there are still two rows.
		assertEquals(2, rows.size());
		assertEquals("Phoenix Arizona 85001 United States", line(rows.get(1)));
	}

	@Test
	public void orderReviewTotalsPhotosAndShippingForTwoRecipientsAndAppliesPercentOrInvalidCoupon() throws Exception {
		seedOrder();
		OrderReviewActivity review = Robolectric.setupActivity(OrderReviewActivity.class);
		// 4x6 at position 0 (0.50), 4x4 at positions 1 (0.40) and 2 (0.30): one pricing group.
		assertEquals("3 $1.20", text(review, R.id.orderReviewPrintsItems) + " " + text(review, R.id.orderReviewPrintsPrice));
		// 3 copies in the joined shipment group 1: the tier below 100, 4.00 a recipient.
		assertEquals("x2 $4.00", text(review, R.id.orderReviewNumOfRecipients) + " " + text(review, R.id.orderReviewShippingRate));
		// 2 recipients, each with 1.20 of prints and 4.00 of shipping: 2 x 1.20 + 2 x 4.00 =
		// 10.40.
		assertEquals("$10.40", text(review, R.id.orderReviewTotalPrice));

		// 20% of 10.40 is 2.08.
		review = applyCoupon(review, "SAVE20");
		assertEquals("$2.08 $8.32", text(review, R.id.orderReviewDiscountPrice) + " " + text(review, R.id.orderReviewTotalPrice));
		// A fresh screen, so the earlier discount does not carry over.
		review = applyCoupon(Robolectric.setupActivity(OrderReviewActivity.class), "SPRING15");
		// An expired coupon leaves the total unchanged.
		assertEquals("This coupon has expired", text(review, R.id.orderReviewCouponMsgTextView));
		assertEquals("$10.40", text(review, R.id.orderReviewTotalPrice));
		// A check that can't reach the server says so, not the earlier code's answer.
		server.stop();
		((TextView) review.findViewById(R.id.orderReviewCouponMsgTextView)).setText("");
		applyCoupon(review, "SAVE20");
		// With the server stopped, the check fails and the total stays undiscounted.
		assertEquals(review.getString(R.string.order_review_coupon_failed), text(review, R.id.orderReviewCouponMsgTextView));
		assertEquals("$10.40", text(review, R.id.orderReviewTotalPrice));
	}

	@Test
	public void couponTypesTakeAmountOffTotalDownToZeroOrPercentOfShipping() throws Exception {
		// Each coupon runs on a fresh screen, so discounts never stack.
		seedOrder();
		// Type 1: 10.40 - 5.00; type 2: 25.00 off 10.40 stops at 0.
		assertEquals("$5.40", text(applyCoupon(Robolectric.setupActivity(OrderReviewActivity.class), "WELCOME5"), R.id.orderReviewTotalPrice));
		assertEquals("$0.00", text(applyCoupon(Robolectric.setupActivity(OrderReviewActivity.class), "GIFT25"), R.id.orderReviewTotalPrice));
		// Type 4: 100% of the shipping, 4.00 for each of 2 recipients, leaves the prints: 2 x 1.20.
		OrderReviewActivity review = applyCoupon(Robolectric.setupActivity(OrderReviewActivity.class), "FREESHIP");
		assertEquals("$0.00 $2.40", text(review, R.id.orderReviewShippingRate) + " " + text(review, R.id.orderReviewTotalPrice));
	}

	/** Two photos, two checked US addresses, and US price rows of the review tests. */
	private void seedOrder() {
		db.addPhotoIdReturned(new Photo(Photo.DIM4X6, 1, 1, "/sdcard/a.jpg", null, 0));
		db.addPhotoIdReturned(new Photo(Photo.DIM4x4, 1, 2, "/sdcard/b.jpg", null, 0));
		// Two checked addresses make two recipients, and the review charges prints and shipping
		// for each.
		for (String city : new String[] { "Austin", "Boston" }) {
			ShippingAddress address = new ShippingAddress("Ann", "Lee", "1 Main St", "", city, "Texas", "73301", "United States");
			address.setChecked(true);
			db.addShippingAddress(address);
		}
		// The last argument puts the first four rows in the print pricing group and the last two
		// in the shipping group; each size has two tiers, whose bounds are the second argument.
		db.addProductPrice(new ProductPrice(Photo.DIM4X6, 2, 0.50f, "USD", "US", 1));
		db.addProductPrice(new ProductPrice(Photo.DIM4X6, 100, 0.25f, "USD", "US", 1));
		db.addProductPrice(new ProductPrice(Photo.DIM4x4, 2, 0.40f, "USD", "US", 1));
		db.addProductPrice(new ProductPrice(Photo.DIM4x4, 100, 0.30f, "USD", "US", 1));
		db.addProductPrice(new ProductPrice(Photo.DIM4X6, 3, 2.00f, "USD", "US", 2));
		db.addProductPrice(new ProductPrice(Photo.DIM4X6, 100, 4.00f, "USD", "US", 2));
	}

	/** Types the code, presses Done and waits for the stub's reply to reach the screen. */
	private static OrderReviewActivity applyCoupon(final OrderReviewActivity review, String code) throws Exception {
		// Pressing Done starts the coupon check; the same screen is returned so calls can be
		// chained.
		EditText field = (EditText) review.findViewById(R.id.orderReviewCouponEditText);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Any text in the message field counts as the reply, so the field must be empty before the
		// call.
		TestSupport.waitFor(() -> text(review, R.id.orderReviewCouponMsgTextView).length() > 0);
		return review;
	}

	private static void refused(ShippingInfoActivity info, String expected) {
		// A refusal must show the alert message and start no activity.
		info.placeOrderClicked(null);
		assertEquals(expected, message());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	private static void chooseCountry(ShippingAddressActivity form, String country) {
		form.setCountryClicked(null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks the country by its label, so the test does not depend on the order of the dialog's
		// items.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(country));
	}

	private static String message() {
		// Reads the latest alert, which is how both screens show refusals.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String line(ShippingAddress address) {
		// Joins the fields that the assertions compare, in a fixed order.
		return address.getCity() + " " + address.getState() + " " + address.getZip() + " " + address.getCountry();
	}

	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
