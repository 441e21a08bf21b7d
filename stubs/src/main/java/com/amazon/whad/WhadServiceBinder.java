/*
 * Stand-in for the whole-home-audio daemon's service (com.amazon.whad/.WhadService, another app on
 * the device) behind com.amazon.whad.api.IWholeHomeAudioServiceAPI: gaming mode, device-control
 * AVLS and whether the device is in a home theatre tuple, kept in Settings.Global; the registered
 * listeners are told when the tuple setting changes.
 */
package com.amazon.whad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.amazon.whad.api.IHomeTheaterModeChangeListener;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;

import java.util.ArrayList;
import java.util.List;

public final class WhadServiceBinder extends IWholeHomeAudioServiceAPI.Stub {
    public static final String KEY_GAMING_MODE = "whad_gaming_mode";
    public static final String KEY_DEVICE_CONTROL_AVLS = "whad_device_control_avls";
    public static final String KEY_HOME_THEATER_MODE = "whad_home_theater_mode";

    private final ContentResolver mResolver;
    private final List<IHomeTheaterModeChangeListener> mListeners = new ArrayList<>();

    public WhadServiceBinder(Context context) {
        mResolver = context.getContentResolver();
        mResolver.registerContentObserver(Settings.Global.getUriFor(KEY_HOME_THEATER_MODE), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        boolean enabled = getHomeTheaterModeEnabled();
                        for (IHomeTheaterModeChangeListener listener : new ArrayList<>(mListeners)) {
                            try {
                                listener.onHomeTheaterModeChange(enabled);
                            } catch (RemoteException gone) {
                                mListeners.remove(listener);
                            }
                        }
                    }
                });
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Any descriptor gets this binder back here, unlike android.os.Binder, which gives the
        // interface that the generated Stub attached only when the descriptor matches its own, and
        // null for any other descriptor.
        return this;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private boolean get(String key) {
        return Settings.Global.getInt(mResolver, key, 0) == 1;
    }

    @Override
    public boolean getDeviceControlAvlsMode() {
        return get(KEY_DEVICE_CONTROL_AVLS);
    }

    @Override
    public boolean getGamingMode() {
        return get(KEY_GAMING_MODE);
    }

    @Override
    public boolean getHomeTheaterModeEnabled() {
        return get(KEY_HOME_THEATER_MODE);
    }

    @Override
    public void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setDeviceControlAvlsMode(boolean enable) {
        Settings.Global.putInt(mResolver, KEY_DEVICE_CONTROL_AVLS, enable ? 1 : 0);
    }

    @Override
    public void setGamingMode(boolean enabled) {
        Settings.Global.putInt(mResolver, KEY_GAMING_MODE, enabled ? 1 : 0);
    }

    @Override
    public void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener) {
        mListeners.remove(listener);
    }
}
