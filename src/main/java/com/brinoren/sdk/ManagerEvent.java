/*
 * Records in-app purchase events. Each report is written to the Android log with its name and
 * price and appended to an in-memory list, which getReportedEvents returns. The list lasts only as
 * long as this manager, and nothing here sends it anywhere.
 */
package com.brinoren.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
Stand-in for the unserved part of the Brinoren SDK: the event manager. The attribution server is
not rebuilt, so reported events are logged and kept in memory, not sent.
 */
class ManagerEvent extends ModelManager {

    private static final String LOG_TAG = ManagerEvent.class.getSimpleName();

    private List<ReportIAPEvent> mReportedEvents;

    ManagerEvent(Context context) {
        super(EnumTBSdkClassType.EVENT);
        // Without this call mReportedEvents stays null, and the first report would throw.
        construct(context);
    }

    @Override
    protected void construct(Context context) {
        mReportedEvents = new ArrayList<>();
    }

    void reportInAppPurchaseEvent(ReportIAPEvent event) {
        Log.i(LOG_TAG, "In-app purchase event " + event.getEventName() + ", price " + event.getItemPrice());
        mReportedEvents.add(event);
    }

    /**
     * Every event reported since this manager was registered, oldest first.
     */
    List<ReportIAPEvent> getReportedEvents() {
        // Returns the live list, not a copy, so callers also see later reports.
        return mReportedEvents;
    }
}
