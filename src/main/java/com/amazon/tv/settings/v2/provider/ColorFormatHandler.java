package com.amazon.tv.settings.v2.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Helper class to call SettingsCoreService service to do the required action
 */
public final class ColorFormatHandler {
    public static final String TAG = Utils.getSafeTag("ColorFormatHandler");

    public final Context mContext;
    @Nullable
    public ServiceConnection mServiceConnection;
    @Nullable
    public ISettingsCoreService mSettingsCoreService;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;

    public ColorFormatHandler(@NonNull final Context context) {
        mContext = context;
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.i(TAG, "Connected to service");
                // Stays null until the asynchronous bind completes and again after a disconnect,
                // so callers must check it before use.
                mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);

            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.i(TAG, "Disconnected from service");
                mSettingsCoreService = null;
            }
        };
        // BIND_AUTO_CREATE starts the core service if it is not running; the result of the bind is
        // not checked.
        mContext.bindService(Utils.createCoreServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
        mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(mContext);
    }
}
