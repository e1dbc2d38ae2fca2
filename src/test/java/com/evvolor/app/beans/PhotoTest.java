/*
 * Checks whether image pixel sizes fit a paper size: square papers allow at most one pixel of
 * difference, and rectangles match in either orientation. For example, 780/1000 = 0.78 is about 9%
 * above 5/7 (0.714) and matches, while 800/1000 = 0.80 is about 12% above and does not; 3000/2400
 * = 10/8 exactly. A paper size of 0 matches nothing.
 */
package com.evvolor.app.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Photo.ImageDimensions.match: whether an image's shape fits a paper size.
 */
public class PhotoTest {

	private static boolean match(int width, int height, int paperSize) {
		return new Photo.ImageDimensions(width, height, null).match(paperSize);
	}

	@Test
	public void squareSizesAllowOnePixelOfDifference() {
		assertTrue(match(800, 800, Photo.DIM4x4));
		assertTrue(match(1501, 1500, Photo.DIM5x5));
		assertFalse(match(2400, 2402, Photo.DIM8x8));
		assertFalse(match(1200, 800, Photo.DIM4x4));
	}

	@Test
	public void rectangleSizesMatchEitherWayWithinTenPercent() {
		assertTrue(match(1200, 800, Photo.DIM4X6));
		assertTrue(match(800, 1200, Photo.DIM4X6));
		assertTrue(match(780, 1000, Photo.DIM5X7));
		assertFalse(match(800, 1000, Photo.DIM5X7));
		assertTrue(match(3000, 2400, Photo.DIM8X10));
		assertFalse(match(1000, 1000, Photo.DIM8X10));
		assertFalse(match(1200, 800, 0));
	}
}
