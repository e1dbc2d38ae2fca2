/*
 * Maps a rectangle drawn on the upright preview back onto the stored pixel layout, choosing one of
 * seven formulas by EXIF orientation. Each result is built from the preview's width and height, so
 * it stays in the preview's scale.
 */
package com.evvolor.app.utils;

import android.media.ExifInterface;

/**
 * Maps rectangles between the upright image a viewer shows and the pixels as the file stores
 * them, which EXIF orientation tells apart.
 */
public class ImageTransformationRectUtil {

	/**
	 * Takes a rectangle in the upright preview (previewWidth x previewHeight) and returns the same
	 * region in the stored layout, in the preview's scale. The orientation says how the stored
	 * pixels are turned for display: 2 mirrored, 3 turned 180, 4 flipped, 5 transposed, 6 turned
	 * 90 clockwise, 7 transversed, 8 turned 270 clockwise. For 5-8 the stored image is
	 * previewHeight wide. null, 1 and any other value leave the rectangle as it is.
	 */
	public static Rect transform(int previewWidth, int previewHeight, Rect rect, Integer exifOrientation) {
		// A missing orientation is treated like orientation 1: the caller gets back the same Rect
		// object, not a copy.
		if (exifOrientation == null) {
			return rect;
		}
		// Converted to float once, so every subtraction below is done in float.
		final float w = previewWidth;
		final float h = previewHeight;
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			return new Rect(w - rect.right, rect.top, w - rect.left, rect.bottom);
		case ExifInterface.ORIENTATION_ROTATE_180:
			return new Rect(w - rect.right, h - rect.bottom, w - rect.left, h - rect.top);
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			return new Rect(rect.left, h - rect.bottom, rect.right, h - rect.top);
		case ExifInterface.ORIENTATION_TRANSPOSE:
			return new Rect(rect.top, rect.left, rect.bottom, rect.right);
		case ExifInterface.ORIENTATION_ROTATE_90:
			// Example for orientation 6, with a 100x50 preview and the rect (10,5)-(30,20): the
			// result is (5,70)-(20,90) inside a stored image 50 wide and 100 tall.
			return new Rect(rect.top, w - rect.right, rect.bottom, w - rect.left);
		case ExifInterface.ORIENTATION_TRANSVERSE:
			return new Rect(h - rect.bottom, w - rect.right, h - rect.top, w - rect.left);
		case ExifInterface.ORIENTATION_ROTATE_270:
			return new Rect(h - rect.bottom, rect.left, h - rect.top, rect.right);
		default:
			return rect;
		}
	}
}
