package com.amazon.tv.easyupgradeclientlib;

import android.content.Context;
import android.util.Log;


import com.amazon.tv.easyupgradeclientlib.backup.SettingBackupHandler;
import com.amazon.tv.easyupgradeclientlib.metrics.MetricsReporter;
import com.amazon.tv.easyupgradeclientlib.restore.RestoreHandler;

import lombok.NonNull;

/**
 * The class that is used for interactions with EU Client Library.
 */
public final class EUClientLib {
    /**
     * The logging tag.
     */
    public static final String TAG = Utils.getSafeTag("EUClientLib");

    /**
     * Singleton instance of the class to be used for all subsequent calls to this class.
     */
    public static volatile EUClientLib sInstance;
    /**
     * Client provided object that defines how the on device restore is handled.
     */
    public RestoreHandler mRestoreClient;
    /**
     * Handler for settings backup.
     */
    public SettingBackupHandler mBackupHandler;

    /**
     * Set by initializeEUClientLib; stays null until that method is called.
     */
    public MetricsReporter mMetricsReporter;

    /**
     * Returns an instance of the EUClientLib object to be used for all subsequent calls to this class.
     *
     * @return {@link EUClientLib}
     */
    public static EUClientLib getInstance() {
        // The field is volatile so that a thread skipping the lock never sees an instance that is
        // only partly built.
        if (sInstance == null) {
            // Double Checked Locking approach for thread safe singleton.
            synchronized (EUClientLib.class) {
                if (sInstance == null) {
                    sInstance = new EUClientLib();
                }
            }
        }
        return sInstance;
    }

    /**
     * Call this method to initialize EUClientLib.
     * This needs to be called before calling any of the other services of EUClientLib.
     *
     * @param context        {@link Context} The context of the client.
     * @param restoreHandler {@link RestoreHandler} Client provided object that defines how the on device restore is handled.
     */
    public void initializeEUClientLib(@NonNull Context context, @NonNull RestoreHandler restoreHandler) {
        // Checked explicitly so that both arguments are required even where the annotation is not
        // enforced. No fields are set if either check fails.
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (restoreHandler == null) {
            throw new NullPointerException("restoreHandler");
        }
        // Calling this again replaces all three handlers. The backup handler uses the application
        // context's resolver, so it does not hold on to an activity.
        mMetricsReporter = MetricsReporter.getInstance(context);
        mRestoreClient = restoreHandler;
        mBackupHandler = SettingBackupHandler.getInstance(context.getApplicationContext().getContentResolver());
        Log.i(TAG, "EUClientLib initialized");
    }
}
