/*
 * Tags each manager with its kind, which ModelManager stores when the manager is constructed.
 */
package com.brinoren.sdk;

/*
Stand-in for the unserved part of the Brinoren SDK: the type of each manager in FactoryManager.
 */
enum EnumTBSdkClassType {
    SETTINGS, SHARED_PREFERENCES, PERSISTENT_DATA, DATA, REQUEST, EVENT, BRINOREN
}
