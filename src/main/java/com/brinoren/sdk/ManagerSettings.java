/*
 * Settings manager, tagged SETTINGS. Its construct step is empty, so an instance only carries that
 * type.
 */
package com.brinoren.sdk;

import android.content.Context;

/*
Stand-in for the unserved part of the Brinoren SDK: the settings manager. Nothing in the app
reads through it, so it only registers in FactoryManager.
 */
class ManagerSettings extends ModelManager {

    ManagerSettings(Context context) {
        super(EnumTBSdkClassType.SETTINGS);
        construct(context);
    }

    @Override
    protected void construct(Context context) { }
}
