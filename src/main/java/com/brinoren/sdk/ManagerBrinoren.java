/*
 * Main manager, tagged BRINOREN. Its construct step does nothing, so an instance carries only its
 * type.
 */
package com.brinoren.sdk;

import android.content.Context;

/*
Stand-in for the unserved part of the Brinoren SDK: the SDK's main manager. Nothing in the app
reads through it, so it only registers in FactoryManager.
 */
class ManagerBrinoren extends ModelManager {

    ManagerBrinoren(Context context) {
        super(EnumTBSdkClassType.BRINOREN);
        construct(context);
    }

    @Override
    protected void construct(Context context) { }
}
