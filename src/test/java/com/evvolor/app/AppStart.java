/*
 * Drives one app start under Robolectric. It writes a one-colour JPEG into an album folder, starts
 * the stub server on that folder, and launches the launcher activity. It then waits until the
 * launcher starts another activity and builds that activity from the same intent. The new
 * activity's decor view is laid out at 480x800 and saved as a PNG. The server is stopped whether
 * or not any of these steps fails.
 */
package com.evvolor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evvolor.app.activities.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.server.StubServer;

/**
 * The host's part of a start (README: Start): the stub server answers, the launcher runs until it
 * opens its next screen, and that screen is drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		File media = new File("target/start-media");
		// Gives the server one album, Holiday, holding a single 64x48 picture to serve.
		TestSupport.jpeg(new File(media, "Holiday/beach.jpg"), 64, 48, Color.BLUE);
		StubServer server = StubServer.start(media);
		try {
			final ShadowActivity launcher = shadowOf(Robolectric.setupActivity(AppMainActivity.class));
			// A one-element array, so the lambda can hand the started intent out of the wait.
			final Intent[] next = new Intent[1];
			TestSupport.waitFor(() -> (next[0] = launcher.getNextStartedActivity()) != null);
			// The intent names its target only as a class name, so the class is loaded by name
			// before the activity can be built.
			Class<? extends Activity> screenClass = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(screenClass, next[0]).setup().get();
			// A condition that is already true runs the main looper once, so work the new screen
			// has posted is done before drawing.
			TestSupport.waitFor(() -> true);

			View decor = screen.getWindow().getDecorView();
			// The decor is measured and laid out by hand at exactly 480x800, so the bitmap below
			// gets a known size to draw into.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			OutputStream out = new FileOutputStream("target/start-screen.png");
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			System.out.println("Started " + screenClass.getSimpleName() + ": its screen is in target/start-screen.png");
		} finally {
			// Runs even when a step above throws, so the server never outlives the test.
			server.stop();
		}
	}
}
