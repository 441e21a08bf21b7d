/*
 * Stand-in for the Minerva metrics client library (com.amazon.minerva.client.api): the client that
 * uploads metric events. Here it keeps them in memory (no upload) so they can be read back. When
 * an event is recorded, the device facts it asked for (Predefined) are looked up from Android
 * (Build, Settings.Secure, locale, time zone); facts this device cannot know here (customer,
 * marketplace, country of residence, OTA group) stay unset.
 */
package com.amazon.minerva.client.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AmazonMinerva {
    /** Every event recorded by any client of this process, in order. */
    public static final List<MetricEvent> RECORDED = Collections.synchronizedList(new ArrayList<MetricEvent>());
    public final String mRegion;
    public final Context mContext;
    public boolean mShutdown;

    public AmazonMinerva(String region) {
        this(null, region);
    }

    public AmazonMinerva(Context context, String region) {
        mContext = context;
        mRegion = region;
    }

    public void record(MetricEvent event) {
        if (mShutdown) {
            Log.w("AmazonMinerva", "record after shutdown: " + event);
            return;
        }
        for (Predefined predefined : event.mPredefined) {
            String value = lookUp(predefined);
            if (value != null) {
                event.mPredefinedValues.put(predefined, value);
            }
        }
        RECORDED.add(event);
        Log.d("AmazonMinerva", "metric " + event);
    }

    public void shutdown() {
        mShutdown = true;
    }

    private String lookUp(Predefined predefined) {
        switch (predefined) {
            case PLATFORM:
                return "Android";
            case BUILD_TYPE:
                return Build.TYPE;
            case SOFTWARE_VERSION:
                return Build.VERSION.INCREMENTAL;
            case MODEL:
                return Build.MODEL;
            case HARDWARE:
                return Build.HARDWARE;
            case DEVICE_TYPE:
                return Build.DEVICE;
            case DEVICE_ID:
                return mContext == null ? null
                        : Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            case DEVICE_LANGUAGE:
                return Locale.getDefault().toLanguageTag();
            case TIME_ZONE:
                return TimeZone.getDefault().getID();
            default:
                return null;
        }
    }
}
