package com.aviary.android.feather.sdk.internal.filters;

/**
 * Stand-in for the Aviary SDK's tool list (the SDK is not served here): the editor tools that an
 * AviaryIntent may offer.
 */
public class ToolLoaderFactory {

    public enum Tools {
        ENHANCE, EFFECTS, CROP, ORIENTATION, BRIGHTNESS, CONTRAST, SATURATION, TEXT, DRAW
    }
}
