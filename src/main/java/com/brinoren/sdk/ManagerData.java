/*
 * Gives other SDK code one facade over stored flags, identifiers, config, settings, permissions,
 * notification id, attribution data and session times. Every public method forwards its arguments
 * unchanged to the ManagerSharedPreferences instance and returns that call's result as is, adding
 * no logic of its own. That instance and the ManagerPersistentData instance are read from
 * FactoryManager once, in the constructor, so both must already be registered there. If the shared
 * preferences manager is absent, the field is null and every method here throws
 * NullPointerException.
 */
package com.brinoren.sdk;

import android.content.Context;

import java.util.Map;

/*
The Data Manager gives the SDK managers access to the saved SDK data and states,
delegating to the shared preferences manager.
 */
class ManagerData extends ModelManager {

    private static final String LOG_TAG = ManagerData.class.getSimpleName();

    /**
     * Cached reference taken at construction; a later re-registration in FactoryManager is not
     * seen by this instance.
     */
    private ManagerSharedPreferences mSharedPreferencesManager;
    private ManagerPersistentData mPersistentDataManager;

    ManagerData(Context context) {
        // The type tag is handed to ModelManager, and construct runs afterwards inside this
        // constructor, so the delegates are set before any method can be called.
        super(EnumTBSdkClassType.DATA);
        construct(context);
    }

    @Override
    protected void construct(Context context) {
        // getManager returns null for an unregistered class, so this lookup depends on
        // FactoryManager having stored the shared preferences manager first.
        mSharedPreferencesManager = FactoryManager.getInstance().getManager(ManagerSharedPreferences.class);
        mPersistentDataManager = FactoryManager.getInstance().getManager(ManagerPersistentData.class);
    }

    public void saveFirstRun(boolean isFirstRun) { mSharedPreferencesManager.saveFirstRun(isFirstRun); }

    public boolean isFirstRun() { return mSharedPreferencesManager.isFirstRun(); }

    public void saveAppDestroyedState(boolean isAppDestroyed) { mSharedPreferencesManager.saveAppDestroyedState(isAppDestroyed); }

    public boolean isAppDestroyed() { return mSharedPreferencesManager.isAppDestroyed(); }

    /**
     * The config URL goes in as a JSON string but comes back as ModelConfigUrl; no conversion
     * happens in this class, only in the delegate.
     */
    public void saveConfigUrl(String configUrlJson) { mSharedPreferencesManager.saveConfigUrl(configUrlJson); }

    public ModelConfigUrl loadConfigUrl() { return mSharedPreferencesManager.loadConfigUrl(); }

    public void updateConfigUrl() {mSharedPreferencesManager.updateConfigUrl();}

    public boolean isConfigUrlExists() { return mSharedPreferencesManager.isConfigUrlExists(); }

    /**
     * Same shape for settings: a JSON string in, a ModelSettings out, and isSettingsExists can be
     * checked before calling loadSettings.
     */
    public void saveSettings(String settingsJson) { mSharedPreferencesManager.saveSettings(settingsJson); }

    public ModelSettings loadSettings() { return mSharedPreferencesManager.loadSettings(); }

    public boolean isSettingsExists() { return mSharedPreferencesManager.isSettingsExists(); }

    public float loadDatabaseUsageSize() { return mSharedPreferencesManager.loadDatabaseUsageSize(); }

    public void updateDatabaseUsageSize(float databaseUsageSize) { mSharedPreferencesManager.updateDatabaseUsageSize(databaseUsageSize); }

    public void deleteDatabaseUsageSize() { mSharedPreferencesManager.deleteDatabaseUsageSize(); }

    /**
     * Permissions are saved as one JSON list but queried by single name through
     * isAppPermissionNameExists.
     */
    public void saveAppPermissions(String permissionListJson) {
        mSharedPreferencesManager.saveAppPermissions(permissionListJson);
    }

    public boolean isAppPermissionNameExists(String permissionName) {
        return mSharedPreferencesManager.isAppPermissionNameExists(permissionName);
    }

    public void saveAppPackageName(String appPackageName) { mSharedPreferencesManager.saveAppPackageName(appPackageName); }

    public String loadAppPackageName() { return mSharedPreferencesManager.loadAppPackageName(); }

    public void saveAppPackageId(String appPackageId) { mSharedPreferencesManager.saveAppPackageId(appPackageId); }

    public String loadAppPackageId() { return mSharedPreferencesManager.loadAppPackageId(); }

    public void saveBrinorenApiKey(String brinorenApiKey) { mSharedPreferencesManager.saveBrinorenApiKey(brinorenApiKey); }

    public String loadBrinorenApiKey() { return mSharedPreferencesManager.loadBrinorenApiKey(); }

    public void saveSenderId(String senderId) { mSharedPreferencesManager.saveSenderId(senderId); }

    public String loadSenderId() {      return mSharedPreferencesManager.loadSenderId(); }

    public void saveCustomerUserId(String customerUserId) { mSharedPreferencesManager.saveCustomerUserId(customerUserId); }

    public String loadCustomerUserId() { return mSharedPreferencesManager.loadCustomerUserId(); }

    public void saveCustomerDeviceId(String customerDeviceId) { mSharedPreferencesManager.saveCustomerDeviceId(customerDeviceId); }

    public String loadCustomerDeviceId() {      return mSharedPreferencesManager.loadCustomerDeviceId(); }

    public void saveSdkVersionType(String sdkVersionType) { mSharedPreferencesManager.saveSdkVersionType(sdkVersionType); }

    public String loadSdkVersionType() {      return mSharedPreferencesManager.loadSdkVersionType(); }

    public void updateAdvertisingId(String advertisingId) { mSharedPreferencesManager.updateAdvertisingId(advertisingId); }

    public String loadAdvertisingId() {      return mSharedPreferencesManager.loadAdvertisingId(); }

    /**
     * Registration id calls are the only ones here that take a Context per call, and it is passed
     * through to the delegate unchanged.
     */
    public void saveRegistrationId(Context context, String regId) {
        mSharedPreferencesManager.saveRegistrationId(context, regId);
    }

    public String loadRegistrationId(Context context) {
        return mSharedPreferencesManager.loadRegistrationId(context);
    }

    public void saveNotificationId(int notificationId) {  mSharedPreferencesManager.saveNotificationId(notificationId); }

    /**
     * As with the other loaders, the value returned when nothing was saved is decided by the
     * delegate; isNotificationIdExists tells the two cases apart.
     */
    public int loadNotificationId() { return mSharedPreferencesManager.loadNotificationId();
    }

    public boolean isNotificationIdExists() { return mSharedPreferencesManager.isNotificationIdExists(); }

    /**
     * The map reference is passed on as is; this class makes no copy of it.
     */
    public void saveCommunicationChannelsAttribution(Map<String, Object> communicationChannelsAttributionMap) {
        mSharedPreferencesManager.saveCommunicationChannelsAttribution(communicationChannelsAttributionMap);
    }

    public ModelCommunicationChannelsAttribution loadCommunicationChannelsAttribution() {
        return mSharedPreferencesManager.loadCommunicationChannelsAttribution();
    }

    public boolean isCommunicationChannelsAttributionExists() {
        return mSharedPreferencesManager.isCommunicationChannelsAttributionExists();
    }

    public void deleteCommunicationChannelsAttribution() {
        mSharedPreferencesManager.deleteCommunicationChannelsAttribution();
    }

    public void saveAppSessionTime(long sessionTime) {
        mSharedPreferencesManager.saveAppSessionTime(sessionTime);
    }

    /**
     * Named for session length, but it returns loadAppSessionTime, the value stored by
     * saveAppSessionTime.
     */
    public long loadAppSessionLength() {
        return mSharedPreferencesManager.loadAppSessionTime();
    }


    /**
     * final only stops reassignment inside this body; callers see no difference.
     */
    public void saveServiceSessionTime(final long sessionTime) {
        mSharedPreferencesManager.saveServiceSessionTime(sessionTime);
    }

    public long loadServiceSessionTime() {
        return mSharedPreferencesManager.loadServiceSessionTime();
    }
}
