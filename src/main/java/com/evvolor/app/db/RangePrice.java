/*
 * Holds one price together with the upper quantity bound it applies to, as built for each row in
 * getShippingPriceList.
 */
package com.evvolor.app.db;

public class RangePrice {
    public final int highBound;
    public final float price;

    public RangePrice(int highBound, float price) {
        this.highBound = highBound;
        this.price = price;
    }

    public String toString() {
        return "[" + highBound + ", " + price + "]";
    }
}
