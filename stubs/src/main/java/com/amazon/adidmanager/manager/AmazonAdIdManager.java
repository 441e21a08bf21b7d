// Stand-in for com.amazon.adidmanager.manager.AmazonAdIdManager (the ad id manager service client, absent
// here): "connects" asynchronously, then reads/writes the advertising id and tracking flag the platform keeps
// in Settings.Secure ("advertising_id", "limit_ad_tracking").
package com.amazon.adidmanager.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class AmazonAdIdManager {
    /** Told when the manager's service connection comes up or goes down. */
    public interface ServiceStateListener {
        void onConnected();

        void onDisconnected();
    }

    private final ContentResolver mResolver;
    private final ServiceStateListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected;

    /** Starts connecting; the listener hears onConnected later, never from inside this constructor. */
    public AmazonAdIdManager(Context context, ServiceStateListener listener) {
        mResolver = context.getContentResolver();
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                if (mListener != null) {
                    mListener.onConnected();
                }
            }
        });
    }

    public String fetchAdvertisingId() {
        return Settings.Secure.getString(mResolver, "advertising_id");
    }

    /** Replaces the advertising id with a fresh random one. */
    public void resetAdvertisingId() {
        Settings.Secure.putString(mResolver, "advertising_id", java.util.UUID.randomUUID().toString());
    }

    /** {@code enabled} = interest-based ads on, i.e. tracking not limited. */
    public void setAdvertisingTracking(Boolean enabled) {
        Settings.Secure.putInt(mResolver, "limit_ad_tracking", Boolean.TRUE.equals(enabled) ? 0 : 1);
    }

    public void disconnectFromService() {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        if (mListener != null) {
            mListener.onDisconnected();
        }
    }
}
