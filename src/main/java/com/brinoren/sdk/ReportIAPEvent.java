/*
 * Event passed to Brinoren.reportInAppPurchaseEvent. The name is fixed at construction, while the
 * price can be set later and stays 0 until setItemPrice is called.
 */
package com.brinoren.sdk;

/*
Stand-in for the unserved part of the Brinoren SDK: an in-app purchase event, handed to
Brinoren.reportInAppPurchaseEvent. The attribution server is not rebuilt.
 */
public class ReportIAPEvent {

    private final String mEventName;
    private float mItemPrice;

    public ReportIAPEvent(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() { return mEventName; }

    public float getItemPrice() { return mItemPrice; }

    public void setItemPrice(float itemPrice) { mItemPrice = itemPrice; }
}
