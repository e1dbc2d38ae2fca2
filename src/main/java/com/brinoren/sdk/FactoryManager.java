/*
 * Keeps one lazily created, process-wide registry that maps each manager class to the single
 * instance built for it. init hands a Context to construct, which builds seven managers in a fixed
 * order and stores each under its own class. getManager then looks them up by class, and
 * isInitialized and getUninitializedClasses report which entries are still absent. Order matters
 * because ManagerData's constructor reads other managers from this same registry.
 */
package com.brinoren.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class FactoryManager {

    private static final String LOG_TAG = FactoryManager.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile FactoryManager sInstance = null;
    private Map<Class<?>, ModelManager> classTypes = new HashMap<>();

    private FactoryManager(){ }

    public static FactoryManager getInstance() {
        if (sInstance == null) {
            synchronized (FactoryManager.class) {
                if (sInstance == null) {
                    sInstance = new FactoryManager();
                }
            }
        }

        return sInstance;
    }

    Context init(Context context) {
        return construct(context);
    }

    private Context construct(Context context) {
        // With a null Context nothing is registered and null is returned, so every manager stays
        // uninitialized.
        if (context != null) {
            if (classTypes == null) {
                classTypes = new HashMap<>();
            }
            // ManagerSharedPreferences and ManagerPersistentData must be stored before ManagerData
            // is built, since its constructor fetches them from this map; moving them after it
            // would leave it holding null.
            initType(ManagerSettings.class, new ManagerSettings(context));
            initType(ManagerSharedPreferences.class, new ManagerSharedPreferences(context));
            initType(ManagerPersistentData.class, new ManagerPersistentData(context));
            initType(ManagerData.class, new ManagerData(context));
            initType(ManagerRequest.class, new ManagerRequest(context));
            initType(ManagerEvent.class, new ManagerEvent(context));
            initType(ManagerBrinoren.class, new ManagerBrinoren(context));
        }

        return context;
    }

    private <T> void initType(Class<?> key, ModelManager value) {
        classTypes.put(key, value);
    }

    public <T extends ModelManager> T getManager(Class<T> type) {
        // Unchecked cast; a class that was never registered yields null rather than an exception.
        return (T) classTypes.get(type);
    }

    /**
     * Labels come out in registration order; an empty list means all seven managers are present.
     */
    public ArrayList<String> getUninitializedClasses() {
        ArrayList<String> uninitializedClasses = new ArrayList<>();
        if (!isInitialized(ManagerSettings.class)) {
            uninitializedClasses.add("Manager Settings");
        }
        if (!isInitialized(ManagerSharedPreferences.class)) {
            uninitializedClasses.add("Manager SharedPreferences");
        }
        if (!isInitialized(ManagerPersistentData.class)) {
            uninitializedClasses.add("Manager Persistent Data");
        }
        if (!isInitialized(ManagerData.class)) {
            uninitializedClasses.add("Manager Data");
        }
        if (!isInitialized(ManagerRequest.class)) {
            uninitializedClasses.add("Manager Request");
        }
        if (!isInitialized(ManagerEvent.class)) {
            uninitializedClasses.add("Manager Event");
        }
        if (!isInitialized(ManagerBrinoren.class)) {
            uninitializedClasses.add("Manager Brinoren");
        }

        return uninitializedClasses;

    }

    public <T extends ModelManager> boolean isInitialized(Class<T> type) {
        return (getManager(type) != null);
    }
}
