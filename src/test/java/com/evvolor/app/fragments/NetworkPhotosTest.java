/*
 * Runs the gallery's Facebook and Instagram pages against the stub server, which serves the JPEGs
 * written into the media folder: album subfolders for Facebook and top-level files for Instagram,
 * paged two at a time. openPage() keeps the ActivityController in a field, so tests can drive
 * pause and resume and tearDown() can destroy the activity. The Facebook session is static and is
 * cleared after each test. Selecting a network photo stores a database row, which assertPhotoRow()
 * compares byte for byte with the served file.
 */
package com.evvolor.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import com.evvolor.app.R;
import com.evvolor.app.TestSupport;
import com.evvolor.app.activities.GalleryActivityNew;
import com.evvolor.app.beans.NetworkImage;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.server.StubServer;

/**
 * The gallery's Facebook and Instagram pages against the stub photo sites.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPhotosTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File media;
	private StubServer server;
	private ActivityController<GalleryActivityNew> controller;

	@Before
	public void setUp() throws Exception {
		media = temp.newFolder("media");
		server = StubServer.start(media);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Takes the activity through destroy before the server stops, and clearing the static
			// session makes the next test start logged out.
			controller.pause().stop().destroy();
		}
		Session.setActiveSession(null);
		server.stop();
	}

	@Test
	public void facebookAlbumsPageAndAPhotoIsSelectedAndDeselectedThenBackAndLogout() throws Exception {
		// Eight images in three albums holding 4, 3 and 1; with pages of two, Album 1 needs two
		// pages.
		File first = TestSupport.jpeg(new File(media, "Album 1/a.jpg"), 300, 200, Color.RED);
		TestSupport.jpeg(new File(media, "Album 1/b.jpg"), 300, 200, Color.GREEN);
		TestSupport.jpeg(new File(media, "Album 1/c.jpg"), 300, 200, Color.BLUE);
		TestSupport.jpeg(new File(media, "Album 1/f.jpg"), 300, 200, Color.BLACK);
		TestSupport.jpeg(new File(media, "Album 2/d.jpg"), 300, 200, Color.GRAY);
		TestSupport.jpeg(new File(media, "Album 2/g.jpg"), 300, 200, Color.MAGENTA);
		TestSupport.jpeg(new File(media, "Album 2/h.jpg"), 300, 200, Color.YELLOW);
		TestSupport.jpeg(new File(media, "Album 3/e.jpg"), 300, 200, Color.CYAN);
		// The session is opened before the gallery is built, so the page starts logged in and
		// hides its login button.
		openSession("test-token");
		// Page 1 is the Facebook page; page 2, used below, is Instagram.
		final GalleryActivityNew activity = openPage(1);
		FacebookFragment page = page(activity, FacebookFragment.class);
		final GridView albums = (GridView) page.getView().findViewById(R.id.albumsGridView);
		final GridView photos = (GridView) page.getView().findViewById(R.id.imagesGridView);

		// The stub pages by two: the second page comes once the grid shows the end of the first.
		TestSupport.waitFor(() -> albums.getVisibility() == View.VISIBLE && albums.getCount() == 3 && albums.getChildCount() == 3);
		assertEquals(View.GONE, page.getView().findViewById(R.id.authButton).getVisibility());

		// Opening an album hides the album grid and puts the album's name in the action bar.
		click(albums, 0);
		TestSupport.waitFor(() -> photos.getCount() == 4 && photos.getChildCount() == 4);
		assertEquals(View.GONE, albums.getVisibility());
		assertEquals("Album 1", activity.getSupportActionBar().getTitle());

		View item = click(photos, 0);
		final NetworkImage image = (NetworkImage) photos.getItemAtPosition(0);
		// Waits until the NetworkImage reports selected, and only then checks the stored row.
		TestSupport.waitFor(() -> image.isSelected());
		assertPhotoRow(activity, first, item);
		// A second tap deselects: the row goes, and Next counts after the deletion.
		click(photos, 0);
		// The mark and the row are checked right after the tap, without waiting.
		assertEquals(View.INVISIBLE, item.findViewById(R.id.gridItemImageButton).getVisibility());
		assertEquals(0, new DatabaseHandler(activity).getAllPhotos().size());
		final Button next = (Button) activity.findViewById(R.id.galleryNextButton);
		TestSupport.waitFor(() -> next.getText().toString().equals(activity.getString(R.string.gallery_next, 0)));

		// Back from a photo grid returns to the albums instead of finishing the activity.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertEquals(View.GONE, photos.getVisibility());
		assertFalse(activity.isFinishing());
		// A smaller album pages from its own start, whatever the larger one before it loaded.
		click(albums, 1);
		// Album 2 holds three photos, so a count of three means nothing is left over from Album 1.
		TestSupport.waitFor(() -> photos.getCount() == 3 && photos.getChildCount() == 3);
		// An album opened again holds each photo once: its later pages are not fetched again.
		activity.onBackPressed();
		click(albums, 0);
		TestSupport.waitFor(() -> photos.getCount() == 4 && photos.getChildCount() == 4);
		// Waits a second of wall time and then checks the count again, so a late duplicate page
		// would show up as more than four.
		final long settled = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(4, photos.getCount());

		// Logging out from the menu brings back the login button and hides the albums.
		shadowOf(activity).clickMenuItem(R.id.facebook_logout);
		final View login = page.getView().findViewById(R.id.authButton);
		TestSupport.waitFor(() -> login.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, albums.getVisibility());

		// An error answer is told, and the next login asks again.
		openSession("");
		// Pause and resume make the page pick up the session that was just opened, here with an
		// empty token.
		controller.pause().resume();
		TestSupport.waitFor(() -> activity.getString(R.string.facebook_albums_failed).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(activity).clickMenuItem(R.id.facebook_logout);
		TestSupport.waitFor(() -> login.getVisibility() == View.VISIBLE);
		// Another account lists its own albums, each once, though it is reported open twice before the answer.
		TestSupport.jpeg(new File(media, "Album 4/i.jpg"), 300, 200, Color.WHITE);
		openSession("other-token");
		controller.pause().resume().pause().resume();
		TestSupport.waitFor(() -> albums.getCount() == 4 && albums.getChildCount() == 4);
		final long answered = System.currentTimeMillis() + 1000;
		// As above, a second of quiet must leave exactly four albums.
		TestSupport.waitFor(() -> System.currentTimeMillis() > answered);
		assertEquals(4, albums.getCount());
	}

	/**
	 * Opens a static session with a token valid for an hour and the user_photos permission, with
	 * no callback.
	 */
	private static void openSession(String token) {
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken(token, new Date(System.currentTimeMillis() + 3600000L), new Date(),
						AccessTokenSource.TEST_USER, Arrays.asList("user_photos")), null);
	}

	@Test
	public void instagramCodeGivesTokenAndPhotosAndAFailedTokenShowsLoginAgain() throws Exception {
		// Three top-level files give two pages of two.
		File first = TestSupport.jpeg(new File(media, "a.jpg"), 300, 200, Color.RED);
		TestSupport.jpeg(new File(media, "b.jpg"), 300, 200, Color.GREEN);
		TestSupport.jpeg(new File(media, "c.jpg"), 300, 200, Color.BLUE);
		GalleryActivityNew activity = openPage(2);
		InstagramFragment page = page(activity, InstagramFragment.class);
		final WebView login = (WebView) page.getView().findViewById(R.id.instagram_login_page);
		final GridView photos = (GridView) page.getView().findViewById(R.id.instagramImagesGridView);
		assertEquals(View.VISIBLE, login.getVisibility());
		// Before login, the web view loads the authorize page.
		assertTrue(shadowOf(login).getLastLoadedUrl().startsWith("https://instagram.com/oauth/authorize/"));

		String redirect = activity.getString(R.string.instagram_redirect_uri) + "?code=c1";
		// The client must return true for the redirect, taking the code itself instead of letting
		// the web view load the page.
		assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, redirect));
		// Two pages of two from the stub.
		TestSupport.waitFor(() -> photos.getVisibility() == View.VISIBLE && photos.getCount() == 3 && photos.getChildCount() == 3);
		assertEquals(View.GONE, login.getVisibility());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The user id and token are kept in the default shared preferences, not in "prefFile".
		assertEquals("1001", preferences.getString("INSTAGRAM_USER_ID", null));
		assertTrue(preferences.getString("INSTAGRAM_ACCESS_TOKEN", "").length() > 0);

		View item = click(photos, 0);
		final NetworkImage image = (NetworkImage) photos.getItemAtPosition(0);
		TestSupport.waitFor(() -> image.isSelected());
		assertPhotoRow(activity, first, item);

		// A code is good for one token: the refused request brings the login page back.
		shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, redirect);
		TestSupport.waitFor(() -> login.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, photos.getVisibility());
		// Coming back without a new login shows the login page again.
		controller.pause().stop().restart().resume();
		TestSupport.waitFor(() -> true);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, photos.getVisibility());
		// Logging in again lists each photo once, from the first page on.
		shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, activity.getString(R.string.instagram_redirect_uri) + "?code=c2");
		TestSupport.waitFor(() -> photos.getVisibility() == View.VISIBLE && photos.getCount() == 3 && photos.getChildCount() == 3);
	}

	/**
	 * Builds the gallery, stores its controller for later lifecycle calls, and switches the pager
	 * without animation (false).
	 */
	private GalleryActivityNew openPage(int position) throws Exception {
		controller = Robolectric.buildActivity(GalleryActivityNew.class).setup();
		GalleryActivityNew activity = controller.get();
		((ViewPager) activity.findViewById(R.id.galleryPager)).setCurrentItem(position, false);
		TestSupport.waitFor(() -> true);
		return activity;
	}

	/**
	 * Returns the first attached fragment of the given type; the AssertionError names the missing
	 * type so the failure is clear.
	 */
	private static <T extends Fragment> T page(GalleryActivityNew activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static View click(GridView grid, int position) {
		// getChildAt() takes an index relative to the first visible position, while the item id is
		// taken from the adapter position.
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
		return item;
	}

	/**
	 * The one photo row holds the full-size file as the site serves it, the mark shows, Next counts it.
	 */
	private static void assertPhotoRow(GalleryActivityNew activity, File original, View item) throws Exception {
		// A new handler on the activity reads the same database the gallery wrote to.
		List<Photo> rows = new DatabaseHandler(activity).getAllPhotos();
		assertEquals(1, rows.size());
		// A byte comparison with the served file means the stored copy must be the full file, not
		// a thumbnail.
		assertTrue(FileUtils.contentEquals(original, new File(rows.get(0).getDeviceFileName())));
		assertEquals(View.VISIBLE, item.findViewById(R.id.gridItemImageButton).getVisibility());
		// The Next count is checked last, once it has updated to 1.
		final Button next = (Button) activity.findViewById(R.id.galleryNextButton);
		TestSupport.waitFor(() -> next.getText().toString().equals(activity.getString(R.string.gallery_next, 1)));
	}
}
