/*
 * Request manager, tagged REQUEST. Its construct step is empty, so an instance only carries that
 * type.
 */
package com.brinoren.sdk;

import android.content.Context;

/*
Stand-in for the unserved part of the Brinoren SDK: the request manager. The SDK's server calls
are not rebuilt, so it only registers in FactoryManager.
 */
class ManagerRequest extends ModelManager {

    ManagerRequest(Context context) {
        super(EnumTBSdkClassType.REQUEST);
        construct(context);
    }

    @Override
    protected void construct(Context context) { }
}
