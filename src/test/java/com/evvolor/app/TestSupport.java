/*
 * Holds helpers shared by the tests. waitFor alternates between draining the main looper and
 * checking a condition, so results that background threads post back to the main thread can
 * arrive. jpeg writes a one-colour image file for tests to load as a photo.
 */
package com.evvolor.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * What the tests share: waiting for the app's background tasks, and small images drawn in code.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Runs the main looper until the condition holds; background tasks and the stub server run
	 * meanwhile. Fails after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once, before the loop, so the ten seconds cover the whole wait.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is drained before each check, so a result posted from a background thread
			// is delivered before the condition looks for it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The check comes after the condition, so a condition that holds just past the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Sleeping lets worker threads and the server move on between rounds.
			Thread.sleep(20);
		}
	}

	/**
	 * Writes a JPEG of one colour.
	 */
	public static File jpeg(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		// Creates any missing folders, so callers can pass nested paths such as an album folder.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// Encoded at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
