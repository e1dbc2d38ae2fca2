package com.aviary.android.feather.sdk.internal.headless.utils;

/**
 * Stand-in for the Aviary SDK's output sizes (the SDK is not served here): MpN is about N million
 * pixels.
 */
public enum MegaPixels {
    Mp1, Mp2, Mp3, Mp4, Mp5
}
