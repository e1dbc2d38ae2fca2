/*
 * Base of every manager. The constructor records its EnumTBSdkClassType, and each subclass then
 * calls construct from its own constructor.
 */
package com.brinoren.sdk;

import android.content.Context;

/*
Stand-in for the unserved part of the Brinoren SDK: the base of every manager. It only keeps the
manager's type; each manager calls construct itself.
 */
abstract class ModelManager {

    private final EnumTBSdkClassType mType;

    ModelManager(EnumTBSdkClassType type) {
        mType = type;
    }

    protected abstract void construct(Context context);
}
