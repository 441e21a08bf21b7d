/*
 * On device types listed as supporting factory-reset broadcasts, watches one secure setting and
 * starts FactoryResetService each time that setting changes. All of the work happens in the
 * constructor. It builds an observer bound to the main looper and registers it on the context's
 * content resolver. On other device types no observer is created.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.rsecapabilities.RseCaps;

import lombok.NonNull;

public final class FactoryResetManager {
    private static final String TAG = "FactoryResetManager";
    public final Context mContext;

    /**
     * Null on unsupported device types; it is assigned before registration, so it is non-null even
     * if registering fails.
     */
    public ContentObserver mFactoryResetContentObserver;

    public FactoryResetManager(@NonNull final Context context) {
        mContext = context;

        if (RseCaps.FACTORY_RESET_BROADCAST_DEVICES.contains(DeviceInfo.getInstance().getDeviceType())) {
            // If a contentObserver is already registered, log the event and return
            if (mFactoryResetContentObserver != null) {
                Log.i(TAG, "ContentObserver had been registered");
                return;
            }

            final Uri factoryResetDataRequestUri = Settings.Secure.getUriFor("com.amazon.tv.FACTORY_RESET_REQUEST");
            // The handler on the main looper makes onChange run on the main thread; any exception
            // from startService is logged and swallowed.
            mFactoryResetContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(final boolean selfChange) {
                    Log.i(TAG, "ContentObserver onChange");
                    final Intent startFRS = new Intent(mContext, FactoryResetService.class);
                    Log.i(TAG, "Starting FactoryResetServer");
                    try {
                        mContext.startService(startFRS);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while starting FactoryResetService");
                    }
                }
            };

            Log.i(TAG, "Registering contentObserver");
            try {
                // notifyForDescendants is false, so only changes to this exact setting URI trigger
                // the observer.
                context.getContentResolver().registerContentObserver(factoryResetDataRequestUri, false, mFactoryResetContentObserver);
            } catch (Exception e) {
                Log.e(TAG, "Exception while registering contentObserver");
            }
        }
    }
}
