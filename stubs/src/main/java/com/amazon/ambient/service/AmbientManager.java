// Stand-in for com.amazon.ambient.service.AmbientManager (the ambient experience service, absent here):
// supported when the device declares the ambient feature; starting it opens the ambient app's activity.
package com.amazon.ambient.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AmbientManager {
    private static final String TAG = "AmbientManager";
    public static final String FEATURE_AMBIENT = "com.fireos.sdk.amazon_ambient_service";
    public static final String ACTION_START_AMBIENT = "com.amazon.ambient.action.START_AMBIENT";
    private static AmbientManager sInstance;

    private final Context mContext;

    private AmbientManager(Context context) {
        mContext = context;
    }

    public static synchronized AmbientManager getAmbientManager(Context context) {
        if (sInstance == null) {
            sInstance = new AmbientManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public boolean isAmbientSupported() {
        return mContext.getPackageManager().hasSystemFeature(FEATURE_AMBIENT);
    }

    public void startAmbient() {
        Intent intent = new Intent(ACTION_START_AMBIENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No ambient experience installed", e);
        }
    }
}
