/*
 * Runs a GPUImage filter over a bitmap, either as a Picasso transformation or directly through
 * transformWithRetries. Both routes go through render, which tries up to three times, locks the
 * filter object during each try and logs every failure. transform swaps the source for the result
 * and recycles the source. The static route leaves the source alone.
 */
package com.evvolor.app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evvolor.app.utils.AbstractMainApplication;
import com.squareup.picasso.Transformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Applies a GPU filter to the bitmaps Picasso loads. Rendering needs OpenGL ES 2.0; where it
 * fails, Picasso gets the image unfiltered and transformWithRetries gives null.
 */
public class GPUImageFilterTransformation implements Transformation {

	private static final String TAG = GPUImageFilterTransformation.class.getSimpleName();
	/**
	 * Render attempts per bitmap, so up to three GPUImage instances are built before render gives
	 * up.
	 */
	private static final int TRIES = 3;

	private final Context context;
	private final GPUImageFilter filter;

	public GPUImageFilterTransformation(Context context, GPUImageFilter filter) {
		this.context = context;
		this.filter = filter;
	}

	/**
	 * Picasso's contract: a new bitmap means the source is recycled here; on failure the source
	 * itself is returned, not recycled.
	 */
	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = render(context, filter, source);
		if (result == null) {
			return source;
		}
		source.recycle();
		return result;
	}

	/**
	 * Picasso caches by key, and the same image is requested with each filter.
	 */
	@Override
	public String key() {
		// For the Sepia IFImageFilter this gives GPUImageFilterTransformation(Sepia); any other
		// filter uses its class name.
		String name = filter instanceof IFImageFilter ? ((IFImageFilter) filter).getName() : filter.getClass().getName();
		return "GPUImageFilterTransformation(" + name + ")";
	}

	/**
	 * The filtered copy, or null when every try failed. The source is left to the caller.
	 */
	public static Bitmap transformWithRetries(GPUImageFilter filter, Bitmap bitmap) {
		return render(AbstractMainApplication.getInstance(), filter, bitmap);
	}

	/**
	 * A filter instance holds its GL program, so one filter renders one bitmap at a time.
	 */
	private static Bitmap render(Context context, GPUImageFilter filter, Bitmap bitmap) {
		for (int i = 1; i <= TRIES; i++) {
			try {
				synchronized (filter) {
					// A fresh GPUImage on each try, so no try reuses the previous one's GPUImage.
					GPUImage gpuImage = new GPUImage(context);
					gpuImage.setFilter(filter);
					Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);
					if (result != null) {
						return result;
					}
				}
			} catch (Throwable t) {
				// Throwable is caught, so Errors as well as exceptions count as a failed try and
				// the loop continues.
				Log.e(TAG, "Filter rendering failed, try " + i + " of " + TRIES + ": " + t);
			}
		}
		// Reached only after three tries that each returned null or threw.
		return null;
	}
}
