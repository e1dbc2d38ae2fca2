/*
 * Lists three constants, BASIC, SIZE_CHOICE and QUANTITY_CHOICE, in declared order.
 */
package com.evvolor.app.utils;

public enum State {
    BASIC,
    SIZE_CHOICE,
    QUANTITY_CHOICE,
}
