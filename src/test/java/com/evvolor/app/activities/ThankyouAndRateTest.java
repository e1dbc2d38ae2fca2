/*
 * Checks the thank-you screen and its rate dialog against a stub server that records app_reviews
 * events. A fresh server is started before each test and stopped after it. showRateDialog() builds
 * a new ThankyouActivity and waits until its dialog is showing with Later wired; it needs
 * review_post_purchase set to true in "prefFile" beforehand. assertEvent() waits for the event at
 * a given index, so clicks must happen in the same order as the indexes checked.
 */
package com.evvolor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.evvolor.app.R;
import com.evvolor.app.TestSupport;
import com.evvolor.app.events.RateDialogEvent;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.StubServer;

/**
 * The thank-you screen (contact us, Back, the rate dialog after a purchase) and the rate dialog
 * (later, report a problem, rate with its web fallback, each posting a RateDialogEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class ThankyouAndRateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Used for the preferences and for the shadow that records activities started from the
	 * application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets its own media folder for the server.
		server = StubServer.start(tmp.newFolder());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void contactUsAndBackWorkAndRateDialogShowsOnlyWhenPostPurchaseReviewSet() throws Exception {
		// Turning the device recreates the screen; the app goes on.
		ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class).setup().recreate().get();
		// The recreation must not kill the process; the process shadow records any kill.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// review_post_purchase is not set yet, so no dialog may appear; this wait, with a
		// condition that is always true, runs before that check.
		TestSupport.waitFor(() -> true);
		assertNull(ShadowDialog.getLatestDialog());

		// The contact-us control is found by position, as the sixth child of the layout root under
		// android.R.id.content, so reordering the layout breaks this lookup.
		ViewGroup content = (ViewGroup) thanks.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(5).performClick();
		// The click starts a chooser, and the email intent travels inside it as EXTRA_INTENT; its
		// first recipient is checked.
		Intent send = shadowOf(thanks).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@photoapp.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Back leads to AppMainActivity instead of only closing the screen.
		thanks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AppMainActivity.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());

		// commit() writes synchronously, so the thank-you screen built next sees the flag and must
		// show the dialog.
		app.getSharedPreferences("prefFile", 0).edit().putBoolean("review_post_purchase", true).commit();
		showRateDialog();
	}

	@Test
	public void laterReportAndRateEachPostARateDialogEvent() throws Exception {
		// Set once, so every later showRateDialog() call gets a dialog.
		app.getSharedPreferences("prefFile", 0).edit().putBoolean("review_post_purchase", true).commit();

		Dialog later = showRateDialog();
		later.findViewById(R.id.later).performClick();
		// Later posts event 0 with the like-us name and then closes the dialog.
		assertEvent(0, "like-us", RateDialogEvent.RATE_ACTION_LATER);
		assertFalse(later.isShowing());

		Dialog report = showRateDialog();
		report.findViewById(R.id.reportAProblem).performClick();
		assertEvent(1, "like-us", RateDialogEvent.RATE_ACTION_PROBLEM);
		// The chooser is started from the application context, so it is read from the
		// application's shadow rather than an activity's.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertFalse(report.isShowing());

		// Rate opens the short dialog; its Rate falls back to the web page when no store app
		// takes the market link.
		Dialog likeUs = showRateDialog();
		// Rate on the like-us dialog posts event 2 and then opens a second dialog.
		likeUs.findViewById(R.id.rate).performClick();
		assertEvent(2, "like-us", RateDialogEvent.RATE_ACTION_RATE);
		// Only this web page intent gets a handler; with checkActivities(true), starting an intent
		// that nothing resolves throws, so the store link fails and the code has to take its web
		// fallback.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(app).checkActivities(true);
		Dialog[] rateUs = new Dialog[1];
		// Waits for a dialog other than likeUs to be showing.
		TestSupport.waitFor(() -> (rateUs[0] = ShadowDialog.getLatestDialog()) != likeUs && rateUs[0].isShowing());
		((android.support.v7.app.AlertDialog) rateUs[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second dialog's positive button posts event 3 with the same rate action but the
		// rate-us name, and opens the web page registered above.
		assertEvent(3, "rate-us", RateDialogEvent.RATE_ACTION_RATE);
		assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertFalse(rateUs[0].isShowing());
	}

	/** The thank-you screen with review_post_purchase set: the like-us dialog, its buttons wired. */
	private Dialog showRateDialog() throws Exception {
		// Each call builds a new thank-you screen. The latest dialog is tracked across the whole
		// run, so the wait also requires a click listener on Later, since the dialog can show
		// before its buttons are wired.
		Robolectric.buildActivity(ThankyouActivity.class).setup();
		Dialog[] dialog = new Dialog[1];
		TestSupport.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& dialog[0].findViewById(R.id.later).hasOnClickListeners());
		return dialog[0];
	}

	/**
	 * Waits until the event at this index exists, then compares its action, dialog name and
	 * activity; the activity is always ThankyouActivity here.
	 */
	private void assertEvent(int index, String dialogName, int action) throws Exception {
		TestSupport.waitFor(() -> server.getEvents("app_reviews").size() > index);
		JsonObject event = server.getEvents("app_reviews").get(index);
		assertEquals(action, event.get("dialogAction").getAsInt());
		assertEquals(dialogName, event.get("dialogName").getAsString());
		assertEquals("ThankyouActivity", event.get("activityName").getAsString());
	}
}
