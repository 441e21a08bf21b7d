/*
 * Wraps the application context as a per-process singleton and extends getSystemService with two
 * library services. The storage factory is created together with the instance, and the SSO
 * platform service is built on first request. getInstance is the single entry point; the five
 * other static factories only forward to it. The inner factory shares one DataProviderStorage
 * across every AppContext.
 */
package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;

import com.amazon.identity.auth.device.storage.BaseDataStorage;
import com.amazon.identity.auth.device.storage.DataProviderStorage;

/**
 * The application context as the library sees it: besides Android's services, getSystemService
 * answers the library's own: "dcp_data_storage_factory" (a StorageProvider) and "sso_platform" (the
 * SsoPlatformService). One instance per process.
 */
public class AppContext extends ContextWrapper {
    public static final String STORAGE_FACTORY = "dcp_data_storage_factory";
    public static final String SSO_PLATFORM = "sso_platform";
    /**
     * Replaced whenever the requested application context differs from the wrapped one.
     */
    private static AppContext sInstance;

    private final StorageFactory storageFactory = new StorageFactory();
    private SsoPlatformService ssoPlatform;

    private AppContext(Context base) {
        super(base);
    }

    public static synchronized AppContext getInstance(Context context) {
        // An AppContext passed in is returned as is, so a wrapper never wraps another wrapper.
        if (context instanceof AppContext) {
            return (AppContext) context;
        }
        // Falls back to the given context when it reports no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.getBaseContext() != app) {
            sInstance = new AppContext(app);
        }
        return sInstance;
    }

    public static AppContext from(Context context) {
        return getInstance(context);
    }

    public static AppContext create(Context context) {
        return getInstance(context);
    }

    public static AppContext fromContext(Context context) {
        return getInstance(context);
    }

    public static AppContext getContext(Context context) {
        return getInstance(context);
    }

    public static AppContext getApplicationContext(Context context) {
        return getInstance(context);
    }

    @Override
    public Context getApplicationContext() {
        // Returning this keeps callers inside the wrapper, so their getSystemService calls still
        // reach the library services.
        return this;
    }

    @Override
    public Object getSystemService(String name) {
        if (STORAGE_FACTORY.equals(name)) {
            return storageFactory;
        }
        if (SSO_PLATFORM.equals(name)) {
            // Locks this instance so that concurrent first requests share one SsoPlatformService.
            synchronized (this) {
                if (ssoPlatform == null) {
                    ssoPlatform = new SsoPlatformService(this);
                }
                return ssoPlatform;
            }
        }
        return super.getSystemService(name);
    }

    /** The account store of the device's central account service. */
    public BaseDataStorage getStorage() {
        return storageFactory.getStorage();
    }

    public BaseDataStorage getDataStorage() {
        return storageFactory.getStorage();
    }

    /** Gives the central account store; available when the device's central account provider is installed. */
    private final class StorageFactory implements StorageProvider {
        @Override
        public boolean isAvailable() {
            // Acquires the client as unstable so that a provider crash does not kill this process;
            // a null client means nothing answers the root uri.
            ContentProviderClient client = getContentResolver()
                    .acquireUnstableContentProviderClient(DataProviderStorage.ROOT_URI);
            if (client == null) {
                return false;
            }
            client.close();
            return true;
        }

        @Override
        public BaseDataStorage getStorage() {
            // Locks the storage class because its instance is a static field shared by all
            // AppContext objects; the first one to ask becomes the storage's context.
            synchronized (DataProviderStorage.class) {
                if (DataProviderStorage.instance == null) {
                    DataProviderStorage.instance = new DataProviderStorage(AppContext.this);
                }
                return DataProviderStorage.instance;
            }
        }
    }
}
