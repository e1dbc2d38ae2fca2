/*
 * Tests the cart screens and the photo editor under Robolectric with native graphics. Each test
 * adds photo rows to the app's database as red JPEGs in a temporary folder, opens an activity, and
 * uses framesUntil to move the main clock forward until the screen reaches the state under test.
 * The tests then check the database rows, the files the app writes and what the views show. The
 * filter test pauses AsyncTask's executor, so a row's stored state can be checked between a click
 * and the background render.
 */
package com.evvolor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.TestSupport;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.fragments.PhotoSlideFragment;
import com.evvolor.app.utils.AbstractMainApplication;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The cart list, the photo slides with crop, rotate and size, and the filters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartAndEditingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Opened on the Robolectric application, so it works on the same database the activities read.
	 */
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	private void addPhoto(String name, int width, int height, int paperSize) throws Exception {
		String path = TestSupport.jpeg(new File(folder.getRoot(), name), width, height, Color.RED).getAbsolutePath();
		// Only the paper size varies between callers; the other constructor arguments stay fixed
		// for every photo these tests add.
		db.addPhotoIdReturned(new Photo(paperSize, 1, 1, path, null, 0));
	}

	/** Lets frames and animations run too: waitFor with the main looper's clock moving on. */
	private static void framesUntil(final Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(() -> {
			// Each round moves the clock on by 50 ms, so delayed posts and animations finish,
			// which a plain idle would not do.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	@Test
	public void cartSetsSizeAndCopiesRemovesAndOrdersWithPaperFinish() throws Exception {
		addPhoto("a.jpg", 60, 40, Photo.DIM4X6);
		addPhoto("b.jpg", 60, 40, Photo.DIM4X6);
		// Germany is the country that must hide the 8x8 option, as the next dialog shows.
		AbstractMainApplication.setCountry("Germany");
		ListPhotosActivityOld activity = Robolectric.buildActivity(ListPhotosActivityOld.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.photos_list);
		// The list fills after the activity starts, so the test waits for both rows before it
		// clicks.
		framesUntil(() -> list.getChildCount() == 2);

		list.getChildAt(0).findViewById(R.id.photoSizeButton).performClick();
		Dialog sizes = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, sizes.findViewById(R.id.option8x8).getVisibility());
		sizes.findViewById(R.id.photoSize8x10).performClick();
		list.getChildAt(1).findViewById(R.id.photoQuantityButton).performClick();
		// The third item of the quantity dialog sets three copies, as the database shows next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		List<Photo> rows = db.getAllPhotos();
		assertEquals(Photo.DIM8X10, rows.get(0).getPaperSize());
		assertEquals(3, rows.get(1).getQuantity());
		assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.photoQuantityButton)).getText().toString());
		final String size8x10 = activity.getString(R.string.size_8x10);
		// The size label is redrawn after a frame, so the test waits for it.
		framesUntil(() -> size8x10.equals(((TextView) list.getChildAt(0).findViewById(R.id.photosListPrintSize)).getText().toString()));

		// Removing the first row leaves only the photo with three copies, whose quantity must
		// survive the removal.
		list.getChildAt(0).findViewById(R.id.removeButton).performClick();
		rows = db.getAllPhotos();
		assertEquals(1, rows.size());
		assertEquals(3, rows.get(0).getQuantity());
		framesUntil(() -> list.getChildCount() == 1);

		activity.findViewById(R.id.matteRadioButton).performClick();
		ViewGroup screen = (ViewGroup) list.getParent();
		// The last child of the screen that holds the list is the button that goes on with the
		// order.
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		assertEquals(Photo.PAPER_MATT, db.getAllPhotos().get(0).getPaperType());
		assertEquals(ShippingInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Being visible requires both that the view exists in the layout and that its visibility
		// is VISIBLE.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void slideCropsToPaperRatioRotatesTakesEditorResultAndChangesSize() throws Exception {
		addPhoto("square.jpg", 200, 200, Photo.DIM5X7);
		// At xhdpi a dimension's pixel size differs from its dp value, so the thumbnail check
		// tells pixels from dp.
		RuntimeEnvironment.setQualifiers("xhdpi");
		final ListPhotosActivity activity = Robolectric.buildActivity(ListPhotosActivity.class).setup().get();
		framesUntil(() -> shown(activity, R.id.cropButton) && shown(activity, R.id.cropImageView));
		// The strip's thumbnails are as tall as the dimension gives in pixels, whatever the density.
		assertThumbnailSize(((ViewGroup) activity.findViewById(R.id.photoList)).getChildAt(0).findViewById(R.id.image),
				R.dimen.photos_list_thumbnail_size_small, false);

		// Rotate while the crop's bitmap still loads: the frame it then gets is turned, 7:5 on the square.
		activity.findViewById(R.id.crop).performClick();
		((PhotoSlideFragment) activity.getSupportFragmentManager().getFragments().get(0)).rotate();
		final CropImageView cropView = (CropImageView) activity.findViewById(R.id.cropImageView);
		framesUntil(() -> shown(activity, R.id.cropImageView));
		// The frame is 7:5 within 0.02, wide side first.
		assertEquals(7 / 5f, cropView.getActualCropRect().width() / cropView.getActualCropRect().height(), 0.02f);

		// Read before the crop is saved, so the file is checked after it comes into being.
		final File transformed = db.getAllPhotos().get(0).getTransformedFile();
		activity.findViewById(R.id.cropButton).performClick();
		framesUntil(() -> transformed.exists() && !shown(activity, R.id.cropButton));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(transformed.getPath(), bounds);
		// Whichever side is longer, the short side must be 5/7 of it within 1.5 px: a long side of
		// 280 needs a short side of about 200.
		assertEquals(Math.max(bounds.outWidth, bounds.outHeight) * 5 / 7f, Math.min(bounds.outWidth, bounds.outHeight), 1.5f);
		// After the crop, the upload uses the transformed file, not the original.
		assertEquals(transformed.getPath(), db.getAllPhotos().get(0).getImageFileForUpload());

		// a quarter turn clockwise from upright is EXIF orientation 6
		framesUntil(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
		activity.findViewById(R.id.rotate).performClick();
		// The rotate button is disabled while the turn is saved, so the wait needs both the button
		// enabled again and the new orientation on the file.
		framesUntil(() -> activity.findViewById(R.id.rotate).isEnabled()
				&& new ExifInterface(transformed.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) == 6);

		// the external editor writes a square picture: back from it, the slide asks for a crop again
		activity.findViewById(R.id.aviary_editor).performClick();
		// The editor's intent holds the output URI; the test writes a 120x120 green JPEG there
		// before returning RESULT_OK.
		Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
		TestSupport.jpeg(new File(((Uri) editor.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 120, Color.GREEN);
		shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent());
		framesUntil(() -> shown(activity, R.id.cropButton));

		// choosing the square 4x4 stores it, shows it, and the square picture then needs no crop
		activity.findViewById(R.id.photoSize).performClick();
		framesUntil(() -> shown(activity, R.id.photoSizes));
		activity.findViewById(R.id.photoSize4x4).performClick();
		// The size is stored at the click, before any frame runs.
		assertEquals(Photo.DIM4x4, db.getAllPhotos().get(0).getPaperSize());
		assertEquals(activity.getString(R.string.size_4x4), ((TextView) activity.findViewById(R.id.photoSize)).getText().toString());
		framesUntil(() -> !shown(activity, R.id.cropButton));
	}

	/** Waits for the thumbnail, then checks its bitmap's height, or width, against the dimension in pixels. */
	private static void assertThumbnailSize(View view, int dimension, boolean width) throws Exception {
		final ImageView thumbnail = (ImageView) view;
		// Loading is asynchronous, so the check waits until a bitmap drawable is set.
		framesUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		// getDimensionPixelSize turns the dimension into whole pixels at the current density.
		assertEquals(view.getResources().getDimensionPixelSize(dimension), width ? bitmap.getWidth() : bitmap.getHeight());
	}

	@Test
	public void filterStoresIndexFailedRenderResetsAndNoneClears() throws Exception {
		addPhoto("f.jpg", 60, 40, Photo.DIM4X6);
		// Stands for the output of an earlier filter, so the test can see NONE delete it.
		File oldFiltered = TestSupport.jpeg(new File(folder.getRoot(), "old_filtered.jpg"), 60, 40, Color.GRAY);
		Photo photo = db.getAllPhotos().get(0);
		photo.setFilterId(1);
		photo.setTransformedImageFile(oldFiltered.getPath());
		db.updatePhoto(photo);
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTasks now queue on this executor and run only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(background);
		RuntimeEnvironment.setQualifiers("xhdpi");
		PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
		final RecyclerView filters = (RecyclerView) activity.findViewById(R.id.recyclerview);
		// More than one child means NONE at position 0 and at least one filter have been bound.
		framesUntil(() -> filters.getChildCount() > 1);
		assertThumbnailSize(filters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.transformationThumbnail),
				R.dimen.photos_list_thumbnail_size, true);

		// NONE clears the stored filter and its file
		filters.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Runs the queued task that clears the filter.
		background.runAll();
		framesUntil(() -> db.getAllPhotos().get(0).getTransformedImageFile() == null);
		// A filter id of -1 means no filter is stored.
		assertEquals(-1, (int) db.getAllPhotos().get(0).getFilterId());
		assertFalse(oldFiltered.exists());

		// the first filter is stored, then its render fails here (no OpenGL ES) and is undone
		filters.findViewHolderForAdapterPosition(1).itemView.performClick();
		// The filter is stored at the click, before its queued render has run.
		assertEquals(0, (int) db.getAllPhotos().get(0).getFilterId());
		background.runAll();
		framesUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error during image save", ShadowToast.getTextOfLatestToast());
		// The failed render puts the id back to -1 and leaves no transformed file.
		assertEquals(-1, (int) db.getAllPhotos().get(0).getFilterId());
		assertNull(db.getAllPhotos().get(0).getTransformedImageFile());
	}
}
