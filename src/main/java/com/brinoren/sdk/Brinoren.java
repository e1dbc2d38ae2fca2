/*
 * Public entry points of the SDK. init registers every manager with FactoryManager, and
 * reportInAppPurchaseEvent looks up the ManagerEvent there, so init must run first.
 */
package com.brinoren.sdk;

import android.content.Context;

/*
Stand-in for the unserved part of the Brinoren SDK: its public entry points. The attribution
server is not rebuilt; reported events stay with ManagerEvent.
 */
public class Brinoren {

    /**
     * Registers every SDK manager; call once from the Application before any other call here.
     */
    public static void init(Context context) {
        FactoryManager.getInstance().init(context);
    }

    public static void reportInAppPurchaseEvent(ReportIAPEvent event) {
        FactoryManager.getInstance().getManager(ManagerEvent.class).reportInAppPurchaseEvent(event);
    }
}
