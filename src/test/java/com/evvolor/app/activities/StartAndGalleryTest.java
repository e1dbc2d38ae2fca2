/*
 * Drives the launcher, the device-photo gallery and the share entry point under Robolectric, then
 * reads back what they wrote to the app database and to the "prefFile" preferences. The start()
 * helper builds AppMainActivity, waits for the activity it launches and checks that the launcher
 * finishes, so a test can call it again to act as a second launch. When the stub server runs, it
 * serves prices and records startup events; when none runs, the launcher routes to
 * NoServiceActivity instead. A fake media-store provider, registered under the MediaStore
 * authority, gives the gallery one image whose path is set in a static field before registration.
 */
package com.evvolor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.evvolor.app.R;
import com.evvolor.app.TestSupport;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.fragments.DeviceImagesFragment;
import com.evvolor.app.provider.ImagesProvider;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The start (prices, startup event, no-service screen), device photos in the gallery, photos shared into the cart. */
@RunWith(RobolectricTestRunner.class)
public class StartAndGalleryTest {

	/**
	 * Each test gets fresh folders that are removed afterwards; they hold the stub server's media
	 * folder and the generated JPEGs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startStoresPricesAndReviewFlagsThenOpensGallery() throws Exception {
		// The server must be running before the first launch so that the launcher's price and
		// event requests reach it; the finally block stops it even when an assertion fails.
		StubServer server = StubServer.start(folder.newFolder("media"));
		try {
			SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefFile", 0);
			// The first launch must route to the gallery; start() has already asserted that the
			// launcher itself is finishing.
			assertEquals(GalleryActivityNew.class.getName(), start().getComponent().getClassName());
			DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
			// The prices fetched at start are stored locally, and this lookup reads back the value
			// the stub serves, with a 0.001 tolerance because the price is a float.
			assertEquals(0.29f, db.getNextItemPrice(1, 0, "US", 1), 0.001f);
			assertFalse(db.getShippingPriceList("US").isEmpty());
			// A default of true makes these assertions fail if the keys were never written, so
			// they prove the first launch stored both flags as false.
			assertFalse(prefs.getBoolean("review_retuning_user", true));
			assertFalse(prefs.getBoolean("review_post_purchase", true));

			start();
			// Here the default is false, so a missing key would also fail: the second launch must
			// write the flag as true.
			assertTrue(prefs.getBoolean("review_retuning_user", false));
			List<JsonObject> events = server.getEvents("startup_events");
			// One event per launch, and both carry the same installationUUID, so the id survives
			// between launches.
			assertEquals(2, events.size());
			assertEquals(events.get(0).get("installationUUID"), events.get(1).get("installationUUID"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void startWithoutServerOpensNoServiceAndKeepsPrefs() throws Exception {
		// No server is started in this test, so the launch is expected to end on the no-service
		// screen.
		Intent next = start();
		assertEquals(NoServiceActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(NoServiceActivity.class, next).setup();
		// contains() checks that the key is absent, which is stricter than checking that it is
		// false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("prefFile", 0).contains("review_retuning_user"));
	}

	@Test
	public void deviceImageTapSelectsAndSecondTapDeselects() throws Exception {
		// The provider reads this static path inside query(), so it must be set before the
		// provider is registered; the file is a small 64x48 JPEG in a Camera folder.
		MediaStoreProvider.image = TestSupport.jpeg(new File(folder.getRoot(), "Camera/beach.jpg"), 64, 48, Color.BLUE).getPath();
		// Registering under MediaStore.AUTHORITY routes the gallery's media queries to the fake
		// below rather than to the real store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		final GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class).setup().get();
		// The one-element array lets the lambda hand the found grid out; the wait holds until the
		// device fragment's view exists and shows the provider's single image.
		final GridView[] grid = new GridView[1];
		TestSupport.waitFor(() -> (grid[0] = deviceGrid(gallery)) != null && grid[0].getChildCount() == 1);
		final Button next = (Button) gallery.findViewById(R.id.galleryNextButton);
		View item = grid[0].getChildAt(0);
		View mark = item.findViewById(R.id.gridItemImageButton);

		// The first tap selects the image: Next is formatted with a count of 1, the mark shows,
		// and one photo row is stored.
		grid[0].performItemClick(item, 0, grid[0].getItemIdAtPosition(0));
		TestSupport.waitFor(() -> next.getText().toString().equals(gallery.getString(R.string.gallery_next, 1)));
		assertEquals(View.VISIBLE, mark.getVisibility());
		List<Photo> photos = gallery.getDbHandler().getAllPhotos();
		assertEquals(1, photos.size());
		assertEquals(MediaStoreProvider.image, photos.get(0).getDeviceFileName());
		// 7 is the _ID column the fake provider returns, so the row keeps the media-store id as
		// well as the path.
		assertEquals(7, photos.get(0).getDeviceId());
		// With one photo chosen, Next moves on to ListPhotosActivity.
		next.performClick();
		assertEquals(ListPhotosActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

		// Tapping the same item again deselects it: the count falls to 0, the mark hides, and the
		// row is deleted.
		grid[0].performItemClick(item, 0, grid[0].getItemIdAtPosition(0));
		TestSupport.waitFor(() -> next.getText().toString().equals(gallery.getString(R.string.gallery_next, 0)));
		assertEquals(View.INVISIBLE, mark.getVisibility());
		assertTrue(gallery.getDbHandler().getAllPhotos().isEmpty());
	}

	@Test
	public void sharedImagesBecomeCartRows() throws Exception {
		// Two small JPEGs, one landscape and one portrait.
		File a = TestSupport.jpeg(folder.newFile("a.jpg"), 40, 30, Color.RED);
		File b = TestSupport.jpeg(folder.newFile("b.jpg"), 30, 40, Color.GREEN);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(a));
		uris.add(Uri.fromFile(b));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// Resolving through the package manager checks the manifest's intent filter, not just the
		// activity's handling of the intent.
		assertEquals(ListPhotosActivityOld.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
		ListPhotosActivityOld cart = Robolectric.buildActivity(ListPhotosActivityOld.class, share).setup().get();

		// Each shared URI becomes one list entry and one photo row, stored in the order the URIs
		// were given.
		assertEquals(2, ((ListView) cart.findViewById(R.id.photos_list)).getAdapter().getCount());
		List<Photo> photos = cart.getDbHandler().getAllPhotos();
		assertEquals(2, photos.size());
		assertEquals(a.getPath(), photos.get(0).getDeviceFileName());
		assertEquals(b.getPath(), photos.get(1).getDeviceFileName());

		// A single ACTION_SEND into a new instance writes to the same database; b is already in
		// the cart, and it is still added, so the count goes from 2 to 3.
		Robolectric.buildActivity(ListPhotosActivityOld.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(b))).setup();
		assertEquals(3, cart.getDbHandler().getAllPhotos().size());

		// A provider with no row for the address: its path is kept.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The provider returns an empty cursor for every URI except ImagesProvider.IMAGES_URI, so
		// this content address finds no row; index 3 is the fourth row stored.
		Uri content = Uri.parse("content://" + MediaStore.AUTHORITY + a.getPath());
		Robolectric.buildActivity(ListPhotosActivityOld.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, content)).setup();
		assertEquals(a.getPath(), cart.getDbHandler().getAllPhotos().get(3).getDeviceFileName());
	}

	/**
	 * Launches once and waits, through TestSupport.waitFor, until the launcher has started its
	 * next activity; that intent is returned for the caller to check.
	 */
	private static Intent start() throws Exception {
		AppMainActivity launcher = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		final ShadowActivity shadow = shadowOf(launcher);
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		assertTrue(launcher.isFinishing());
		return next[0];
	}

	/**
	 * Returns the root view of the DeviceImagesFragment, cast to GridView, or null while that
	 * fragment is not yet attached; the caller's wait loop tolerates null.
	 */
	private static GridView deviceGrid(GalleryActivityNew gallery) {
		for (Fragment page : gallery.getSupportFragmentManager().getFragments()) {
			if (page instanceof DeviceImagesFragment) {
				return (GridView) page.getView();
			}
		}
		return null;
	}

	/** The media store with one image in one bucket; thumbnail queries find none. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; tests assign the path
		 * before calling setupContentProvider.
		 */
		static String image;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection gives a cursor with no columns, and only IMAGES_URI gets a row.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[0]);
			if (uri.equals(ImagesProvider.IMAGES_URI)) {
				List<Object> row = new ArrayList<Object>();
				for (String column : projection) {
					// Each requested column is filled by name: _ID gives 7, DATA gives the image
					// path, BUCKET_ID gives "11", and any other column gives "Camera"; for
					// example, the projection {_ID, DATA} yields the row {7, path}.
					row.add(column.equals(MediaStore.Images.Media._ID) ? (Object) 7
							: column.equals(MediaStore.Images.Media.DATA) ? image
							: column.equals(MediaStore.Images.ImageColumns.BUCKET_ID) ? "11" : "Camera");
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * Type lookups and writes are not served: these methods return null or zero.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
