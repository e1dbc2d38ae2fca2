/*
 * Tests payment and upload under Robolectric with a stub server. The payment test goes from order
 * review through card checks and a declined and then a paid charge. It then checks the order the
 * review posts and the purchase event the SDK records. The upload tests start UploadPhotosService
 * from the upload screen, run it through a ServiceController, and check the screen's layouts, the
 * server's stored files, the database and the preferences. Prefs are the same "prefFile" the app
 * writes order state to.
 */
package com.evvolor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinoren.sdk.ReportIAPEvent;
import com.evvolor.app.R;
import com.evvolor.app.TestSupport;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.beans.ProductPrice;
import com.evvolor.app.beans.ShippingAddress;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.UploadPhotosService;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import stubs.server.StubServer;

/**
 * Payment (card checks, unpaid and paid charges, the order posted after payment) and the upload
 * (photos sent to the upload service, resume after a failure, the thank-you screen).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("prefFile", 0);
	private final DatabaseHandler db = new DatabaseHandler(app);
	private StubServer server;

	@After
	public void stopServer() {
		// A test may fail before it starts the server, or start it only partway through, so the
		// field can still be null.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void paymentRefusesBadCardStaysWhenUnpaidAndPostsTheOrderWhenPaid() throws Exception {
		server = StubServer.start(tmp.newFolder());
		addPhotos();
		// Two 4x6 prints at 0.29 make 0.58; with 4.14 of shipping the total is 4.72.
		db.addProductPrice(new ProductPrice(Photo.DIM4X6, 50, 0.29f, "USD", "US", 1));
		db.addProductPrice(new ProductPrice(Photo.DIM4X6, 30, 4.14f, "USD", "US", 2));
		ShippingAddress address = new ShippingAddress("Ann", "Lee", "1 Main St", "", "Springfield", "IL", "62701", "United States");
		address.setChecked(true);
		db.addShippingAddress(address);
		prefs.edit().putString("userEmail", "ann@example.com").putString("userFirstName", "Ann").putString("userLastName", "Lee").commit();

		OrderReviewActivity review = Robolectric.buildActivity(OrderReviewActivity.class).setup().get();
		// 4.72f * 100 is just under 472.
		assertEquals("$4.72", ((TextView) review.findViewById(R.id.orderReviewTotalPrice)).getText().toString());
		review.checkoutWithZoozClicked(null);
		Intent toPayment = shadowOf(review).getNextStartedActivity();
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
		TextView error = (TextView) payment.findViewById(R.id.paymentErrorTextView);
		// Expiry is December of next year, so the date always lies in the future.
		String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

		// The number fails the card check digit, so no charge reaches the server.
		pay(payment, "4242 4242 4242 4241", nextYear);
		assertEquals(payment.getString(R.string.payment_invalid_number), error.getText().toString());
		assertTrue(server.getCharges().isEmpty());

		pay(payment, "4242 4242 4242 4242", nextYear);
		// The server declines while unpaid, and the screen stays open.
		TestSupport.waitFor(() -> error.getText().length() > 0);
		assertEquals("Payment declined", error.getText().toString());
		assertFalse(payment.isFinishing());
		JsonObject charge = server.getCharges().get(0);
		// The charge amount is in cents: 4.72 becomes 472.
		assertEquals(472, charge.get("amount").getAsInt());
		assertEquals("ann@example.com", charge.get("email").getAsString());
		assertTrue(charge.get("stripeToken").getAsString().startsWith("tok_"));

		// From here the server accepts charges, so the same card succeeds.
		server.setPaid(true);
		pay(payment, "4242 4242 4242 4242", nextYear);
		TestSupport.waitFor(payment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

		// Gives the review the payment's result, as the system would, which makes it post the
		// order.
		shadowOf(review).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(review).getNextStartedActivity()) != null);
		assertEquals(UploadManagerActivity.class.getName(), next[0].getComponent().getClassName());
		JsonObject order = server.getOrders().get(0);
		// The charge and the order share the same orderUUID.
		assertEquals(charge.get("orderUUID"), order.get("orderUUID"));
		assertEquals(2, order.getAsJsonArray("photosArrayList").size());
		// The id of the posted order is kept in prefs for the upload.
		assertEquals(1, prefs.getInt("orderId", -1));

		Class<?> factory = Class.forName("com.brinoren.sdk.FactoryManager");
		Method getInstance = factory.getMethod("getInstance");
		Method getManager = factory.getMethod("getManager", Class.class);
		getInstance.setAccessible(true);
		getManager.setAccessible(true);
		// The SDK's event manager is reached by reflection, with access checks off, to read the
		// events it recorded.
		Object events = getManager.invoke(getInstance.invoke(null), Class.forName("com.brinoren.sdk.ManagerEvent"));
		Method reported = events.getClass().getDeclaredMethod("getReportedEvents");
		reported.setAccessible(true);
		ReportIAPEvent purchase = ((List<ReportIAPEvent>) reported.invoke(events)).get(0);
		assertEquals("tx_completed", purchase.getEventName());
		// The event carries the paid total.
		assertEquals(4.72f, purchase.getItemPrice(), 0.001f);
	}

	@Test
	public void uploadStoppedByServerDownResumesAndFinishesTheOrder() throws Exception {
		addPhotos();
		// fbShareFreeImages is set so the test can see that the end of the upload removes it.
		prefs.edit().putInt("orderId", 7).putInt("fbShareFreeImages", 3).commit();
		// The second photo was turned once on its slide: its transformed file carries EXIF orientation 6.
		ExifInterface exif = new ExifInterface(TestSupport.jpeg(db.getAllPhotos().get(1).getTransformedFile(), 64, 48, Color.BLUE).getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		UploadManagerActivity upload = Robolectric.buildActivity(UploadManagerActivity.class).setup().get();
		View uploading = upload.findViewById(R.id.uploadManagerUploadingLayout);
		View resume = upload.findViewById(R.id.uploadManagerResumeLayout);

		// No server is running yet, so the upload fails and the screen shows the resume layout.
		runStartedService();
		TestSupport.waitFor(() -> resume.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, uploading.getVisibility());
		assertTrue(db.hasPhotosToUpload());

		server = StubServer.start(tmp.newFolder());
		// Resuming shows the uploading layout at once and starts the service again.
		upload.resumeUpload(resume);
		assertEquals(View.VISIBLE, uploading.getVisibility());
		runStartedService();
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(upload).getNextStartedActivity()) != null);
		assertEquals(ThankyouActivity.class.getName(), next[0].getComponent().getClassName());
		// The order id is removed after the thank-you screen starts, so the test waits for it.
		TestSupport.waitFor(() -> !prefs.contains("orderId"));
		List<File> files = server.getUploads(7);
		assertEquals(2, files.size());
		assertTrue(files.get(0).length() > 0 && files.get(1).length() > 0);
		// Uploaded upright, as the slide shows it.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(files.get(1).getPath(), bounds);
		// Stored as 64x48 with orientation 6, the picture is uploaded as 48x64.
		assertEquals("48x64", bounds.outWidth + "x" + bounds.outHeight);
		assertTrue(server.isUploadComplete(7));
		assertTrue(db.getAllPhotos().isEmpty());
		// After the order finishes, the free-share count is removed and the post-purchase flag is
		// set to false.
		assertFalse(prefs.contains("fbShareFreeImages"));
		assertFalse(prefs.getBoolean("postPurchaseFlag", true));
		// The thank-you screen opens once: the screen hears each broadcast once.
		assertNull(shadowOf(upload).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTheServerRefusesStaysToUploadWithItsFileAndTheServiceEnds() throws Exception {
		server = StubServer.start(tmp.newFolder());
		// A file that can't be scaled goes as it is, and the stub takes images only.
		File notAnImage = tmp.newFile("c.jpg");
		FileUtils.writeStringToFile(notAnImage, "not an image", "UTF-8");
		db.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 1, notAnImage.getPath(), null, 0));
		prefs.edit().putInt("orderId", 7).commit();
		UploadManagerActivity upload = Robolectric.buildActivity(UploadManagerActivity.class).setup().get();
		View resume = upload.findViewById(R.id.uploadManagerResumeLayout);

		// The file is sent unscaled, the server refuses it, and the service shows the resume
		// layout.
		ServiceController<UploadPhotosService> service = runStartedService();
		TestSupport.waitFor(() -> resume.getVisibility() == View.VISIBLE);
		assertTrue(db.hasPhotosToUpload());
		assertTrue(notAnImage.exists());
		assertTrue(server.getUploads(7).isEmpty());
		// Destroyed, the service's worker thread ends.
		Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
		service.destroy();
		// Waits up to ten seconds for the worker thread to end.
		worker.getThread().join(10000);
		assertFalse(worker.getThread().isAlive());
	}

	/** Two 4x6 prints of two JPEGs, as the cart stores them. */
	private void addPhotos() throws Exception {
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File file = TestSupport.jpeg(new File(tmp.getRoot(), name), 64, 48, Color.RED);
			db.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 1, file.getPath(), null, 0));
		}
	}

	/**
	 * Fills in the card number, expiry month 12, the given year and CVC 123, then presses pay.
	 */
	private static void pay(PaymentActivity payment, String number, String year) {
		((EditText) payment.findViewById(R.id.paymentCardNumber)).setText(number);
		((EditText) payment.findViewById(R.id.paymentExpiryMonth)).setText("12");
		((EditText) payment.findViewById(R.id.paymentExpiryYear)).setText(year);
		((EditText) payment.findViewById(R.id.paymentCvc)).setText("123");
		payment.findViewById(R.id.paymentPayButton).performClick();
	}

	/** Runs the service the screen started, as the system would, on the service's own thread. */
	private ServiceController<UploadPhotosService> runStartedService() {
		// Takes the service intent the screen started, which must name UploadPhotosService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UploadPhotosService.class.getName(), started.getComponent().getClassName());
		// Creates the service and delivers the start with flags 0 and start id 1.
		return Robolectric.buildService(UploadPhotosService.class, started).create().startCommand(0, 1);
	}
}
