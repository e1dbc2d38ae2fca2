/*
 * Keeps the SDK's state in one private SharedPreferences file. Flags, counters and session times
 * are stored as native booleans, ints, floats and longs, and identifiers as plain strings.
 * Configuration, settings, permissions and channel attribution are stored as JSON text and read
 * back through Gson. Every write goes through edit().apply(), so later reads of the same file see
 * it at once while the disk write happens in the background. Each getter falls back to a fixed
 * default (null, 0, true or false) for a key never written, and construct must run before any
 * method that uses mPreferences.
 */
package com.brinoren.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Map;

/*
Stand-in for the unserved part of the Brinoren SDK: the store behind ManagerData. Every value is
kept in the SharedPreferences file "brinoren_sdk"; the models are kept as JSON (Gson).
 */
class ManagerSharedPreferences extends ModelManager {

    /**
     * Shared by mPreferences and by the registration-id methods, which open the file again by this
     * name.
     */
    private static final String PREFERENCES_NAME = "brinoren_sdk";

    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_APP_DESTROYED = "app_destroyed";
    private static final String KEY_CONFIG_URL = "config_url";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_DATABASE_USAGE_SIZE = "database_usage_size";
    private static final String KEY_APP_PERMISSIONS = "app_permissions";
    private static final String KEY_APP_PACKAGE_NAME = "app_package_name";
    private static final String KEY_APP_PACKAGE_ID = "app_package_id";
    private static final String KEY_BRINOREN_API_KEY = "brinoren_api_key";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_CUSTOMER_USER_ID = "customer_user_id";
    private static final String KEY_CUSTOMER_DEVICE_ID = "customer_device_id";
    private static final String KEY_SDK_VERSION_TYPE = "sdk_version_type";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_COMMUNICATION_CHANNELS_ATTRIBUTION = "communication_channels_attribution";
    private static final String KEY_APP_SESSION_TIME = "app_session_time";
    private static final String KEY_SERVICE_SESSION_TIME = "service_session_time";

    /**
     * Opened in construct and null until then.
     */
    private SharedPreferences mPreferences;
    private Gson mGson = new Gson();

    ManagerSharedPreferences(Context context) {
        super(EnumTBSdkClassType.SHARED_PREFERENCES);
        construct(context);
    }

    @Override
    protected void construct(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) { mPreferences.edit().putString(key, value).apply(); }

    /**
     * A key never written reads as null, which Gson's fromJson turns into a null model in the load
     * methods.
     */
    private String getString(String key) { return mPreferences.getString(key, null); }

    public void saveFirstRun(boolean isFirstRun) { mPreferences.edit().putBoolean(KEY_FIRST_RUN, isFirstRun).apply(); }

    /**
     * True until saveFirstRun(false) is called.
     */
    public boolean isFirstRun() { return mPreferences.getBoolean(KEY_FIRST_RUN, true); }

    public void saveAppDestroyedState(boolean isAppDestroyed) { mPreferences.edit().putBoolean(KEY_APP_DESTROYED, isAppDestroyed).apply(); }

    /**
     * False when never saved.
     */
    public boolean isAppDestroyed() { return mPreferences.getBoolean(KEY_APP_DESTROYED, false); }

    /**
     * Stores the text as given, without checking it, so malformed JSON only fails later when
     * loadConfigUrl parses it.
     */
    public void saveConfigUrl(String configUrlJson) { putString(KEY_CONFIG_URL, configUrlJson); }

    /**
     * Null when none was saved.
     */
    public ModelConfigUrl loadConfigUrl() { return mGson.fromJson(getString(KEY_CONFIG_URL), ModelConfigUrl.class); }

    /**
     * Stamps the saved configuration with the time of this call (key "updateTime", milliseconds).
     * Does nothing when none was saved.
     */
    public void updateConfigUrl() {
        ModelConfigUrl configUrl = loadConfigUrl();
        if (configUrl != null) {
            // The stamp overwrites any earlier updateTime, and every other key is written back as
            // loaded.
            configUrl.put("updateTime", System.currentTimeMillis());
            saveConfigUrl(mGson.toJson(configUrl));
        }
    }

    /**
     * Checks only the key, so an empty or malformed saved value still counts as present.
     */
    public boolean isConfigUrlExists() { return mPreferences.contains(KEY_CONFIG_URL); }

    public void saveSettings(String settingsJson) { putString(KEY_SETTINGS, settingsJson); }

    /**
     * Null when none was saved.
     */
    public ModelSettings loadSettings() { return mGson.fromJson(getString(KEY_SETTINGS), ModelSettings.class); }

    public boolean isSettingsExists() { return mPreferences.contains(KEY_SETTINGS); }

    /**
     * 0 when never saved or after deleteDatabaseUsageSize.
     */
    public float loadDatabaseUsageSize() { return mPreferences.getFloat(KEY_DATABASE_USAGE_SIZE, 0); }

    public void updateDatabaseUsageSize(float databaseUsageSize) { mPreferences.edit().putFloat(KEY_DATABASE_USAGE_SIZE, databaseUsageSize).apply(); }

    public void deleteDatabaseUsageSize() { mPreferences.edit().remove(KEY_DATABASE_USAGE_SIZE).apply(); }

    /**
     * The list is a JSON array of permission names.
     */
    public void saveAppPermissions(String permissionListJson) { putString(KEY_APP_PERMISSIONS, permissionListJson); }

    public boolean isAppPermissionNameExists(String permissionName) {
        // Parses the saved list on every call, and with nothing saved Gson returns null, so the
        // answer is false. For example, a saved ["CAMERA","INTERNET"] answers true for "CAMERA"
        // but false for "camera", because the match is exact.
        String[] permissions = mGson.fromJson(getString(KEY_APP_PERMISSIONS), String[].class);
        return permissions != null && Arrays.asList(permissions).contains(permissionName);
    }

    public void saveAppPackageName(String appPackageName) { putString(KEY_APP_PACKAGE_NAME, appPackageName); }

    public String loadAppPackageName() { return getString(KEY_APP_PACKAGE_NAME); }

    public void saveAppPackageId(String appPackageId) { putString(KEY_APP_PACKAGE_ID, appPackageId); }

    public String loadAppPackageId() { return getString(KEY_APP_PACKAGE_ID); }

    public void saveBrinorenApiKey(String brinorenApiKey) { putString(KEY_BRINOREN_API_KEY, brinorenApiKey); }

    public String loadBrinorenApiKey() { return getString(KEY_BRINOREN_API_KEY); }

    public void saveSenderId(String senderId) { putString(KEY_SENDER_ID, senderId); }

    public String loadSenderId() { return getString(KEY_SENDER_ID); }

    public void saveCustomerUserId(String customerUserId) { putString(KEY_CUSTOMER_USER_ID, customerUserId); }

    public String loadCustomerUserId() { return getString(KEY_CUSTOMER_USER_ID); }

    public void saveCustomerDeviceId(String customerDeviceId) { putString(KEY_CUSTOMER_DEVICE_ID, customerDeviceId); }

    public String loadCustomerDeviceId() { return getString(KEY_CUSTOMER_DEVICE_ID); }

    public void saveSdkVersionType(String sdkVersionType) { putString(KEY_SDK_VERSION_TYPE, sdkVersionType); }

    public String loadSdkVersionType() { return getString(KEY_SDK_VERSION_TYPE); }

    public void updateAdvertisingId(String advertisingId) { putString(KEY_ADVERTISING_ID, advertisingId); }

    public String loadAdvertisingId() { return getString(KEY_ADVERTISING_ID); }

    /**
     * Kept in the same file, opened through the given context.
     */
    public void saveRegistrationId(Context context, String regId) {
        // Uses the given context rather than mPreferences, so this pair works even before
        // construct has run, and both paths see the same value.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_REGISTRATION_ID, regId).apply();
    }

    public String loadRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, null);
    }

    public void saveNotificationId(int notificationId) { mPreferences.edit().putInt(KEY_NOTIFICATION_ID, notificationId).apply(); }

    /**
     * 0 when none was saved, so isNotificationIdExists is needed to tell that apart from a saved
     * 0.
     */
    public int loadNotificationId() { return mPreferences.getInt(KEY_NOTIFICATION_ID, 0); }

    public boolean isNotificationIdExists() { return mPreferences.contains(KEY_NOTIFICATION_ID); }

    public void saveCommunicationChannelsAttribution(Map<String, Object> communicationChannelsAttributionMap) {
        // Turns the map into JSON here, unlike saveConfigUrl and saveSettings, which take ready
        // JSON text.
        putString(KEY_COMMUNICATION_CHANNELS_ATTRIBUTION, mGson.toJson(communicationChannelsAttributionMap));
    }

    /**
     * Null when none was saved.
     */
    public ModelCommunicationChannelsAttribution loadCommunicationChannelsAttribution() {
        // Read back as a string-to-object map, so numbers come back as Double; for example, a
        // saved 5 reads as 5.0.
        return mGson.fromJson(getString(KEY_COMMUNICATION_CHANNELS_ATTRIBUTION), ModelCommunicationChannelsAttribution.class);
    }

    public boolean isCommunicationChannelsAttributionExists() { return mPreferences.contains(KEY_COMMUNICATION_CHANNELS_ATTRIBUTION); }

    public void deleteCommunicationChannelsAttribution() { mPreferences.edit().remove(KEY_COMMUNICATION_CHANNELS_ATTRIBUTION).apply(); }

    /**
     * Session times are raw longs, and both loads give 0 when never saved.
     */
    public void saveAppSessionTime(long sessionTime) { mPreferences.edit().putLong(KEY_APP_SESSION_TIME, sessionTime).apply(); }

    public long loadAppSessionTime() { return mPreferences.getLong(KEY_APP_SESSION_TIME, 0); }

    public void saveServiceSessionTime(long sessionTime) { mPreferences.edit().putLong(KEY_SERVICE_SESSION_TIME, sessionTime).apply(); }

    public long loadServiceSessionTime() { return mPreferences.getLong(KEY_SERVICE_SESSION_TIME, 0); }
}
