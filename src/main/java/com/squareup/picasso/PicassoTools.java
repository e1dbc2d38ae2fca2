/*
 * Gives app code a way to empty a Picasso instance's memory cache by reaching its package-private
 * field.
 */
package com.squareup.picasso;

/**
 * The app's own helper, placed in Picasso's package because Picasso's memory cache field is
 * package-private.
 */
public class PicassoTools {

    /**
     * Empties the memory cache, so images whose file changed behind the same URI are read again.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
