/*
 * Holds the static size groupings the brand prices and ships by: a fixed list of pairs, and a
 * square-to-rectangle map built on demand.
 */
package com.evvolor.app.utils;

import com.evvolor.app.beans.Photo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the brand groups paper sizes. A rectangle and the square of the same short side go
 * together: 4x6 with 4x4, 5x7 with 5x5, 8x10 with 8x8.
 */
public class BrandProperties {

	/**
	 * Sizes priced together: their copies share one run of tier positions, each copy priced from
	 * its own size's rows.
	 */
	@SuppressWarnings("unchecked")
	public static final List<List<Integer>> PRICING_GROUPS = Arrays.asList(
			Arrays.asList(Photo.DIM4X6, Photo.DIM4x4),
			Arrays.asList(Photo.DIM5X7, Photo.DIM5x5),
			Arrays.asList(Photo.DIM8X10, Photo.DIM8x8));

	/**
	 * Each square ships with its rectangle, so shipment rows are needed for 1, 2 and 3 only.
	 */
	public static Map<Integer, Integer> jointGroupsAsMap() {
		// A new map on each call, so a caller's changes never affect other callers.
		Map<Integer, Integer> jointGroups = new HashMap<Integer, Integer>();
		jointGroups.put(Photo.DIM4x4, Photo.DIM4X6);
		jointGroups.put(Photo.DIM5x5, Photo.DIM5X7);
		jointGroups.put(Photo.DIM8x8, Photo.DIM8X10);
		return jointGroups;
	}
}
