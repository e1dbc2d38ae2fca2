/*
 * Data binding variable ids. Each constant equals the index of its name in NAMES, which
 * convertBrIdToString relies on, so the two must change together.
 */
package com.evvolor.app;

/**
 * The variable ids that the data binding compiler would generate for the two binding layouts.
 */
public class BR {
    public static final int _all = 0;
    public static final int cropCancelable = 1;
    public static final int cropping = 2;
    public static final int isEurope = 3;
    public static final int isReady = 4;
    public static final int state = 5;

    public static final String[] NAMES = {"_all", "cropCancelable", "cropping", "isEurope", "isReady", "state"};
}
