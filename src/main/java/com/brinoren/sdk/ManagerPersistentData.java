/*
 * Persistent data manager, tagged PERSISTENT_DATA. Its construct step is empty, so an instance
 * only carries that type.
 */
package com.brinoren.sdk;

import android.content.Context;

/*
Stand-in for the unserved part of the Brinoren SDK: the persistent data manager. Nothing in the app
reads through it, so it only registers in FactoryManager.
 */
class ManagerPersistentData extends ModelManager {

    ManagerPersistentData(Context context) {
        super(EnumTBSdkClassType.PERSISTENT_DATA);
        construct(context);
    }

    @Override
    protected void construct(Context context) { }
}
