/*
 * Forwards storage broadcasts to AppScanActivity in a new task, keeping their action and extras.
 * Nothing is forwarded while the settings application is not initialized or on devices without
 * external storage. A mount broadcast is forwarded only if it carries a StorageVolume extra whose
 * volume has app storage enabled; other actions are forwarded without checks.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

public class AppScanReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("AppScanReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!SettingsApplication.sInstance.isInitialized()) {
            Log.i(TAG, "device is in locked mode");
        } else if (DeviceInfo.getInstance().hasExternalStorage()) {
            if (intent == null) {
                Log.i(TAG, "null intent ");
                return;
            }
            if ("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction())) {
                BaseBundle extras = intent.getExtras();
                if (extras == null) {
                    Log.w(TAG, "null bundle");
                    return;
                }
                // The volume is read from the platform's StorageVolume extra key, and the cast
                // below expects that type.
                Object extraStorageVolume = extras.get("android.os.storage.extra.STORAGE_VOLUME");
                if (extraStorageVolume == null) {
                    Log.w(TAG, "Null volume");
                    return;
                }
                StorageVolume volume = (StorageVolume) extraStorageVolume;
                if (!FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(context).isAppStorageEnabled(volume)) {
                    Log.w(TAG, "Not a drive with apps storage enabled.");
                    return;
                }
            }
            // Copying the incoming intent keeps its action, which is how AppScanActivity.onResume
            // tells a mount from a load-complete event.
            Intent appScanServiceIntent = new Intent(intent);
            appScanServiceIntent.setClass(context, AppScanActivity.class);
            // A receiver's context has no activity task, so starting an activity from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            appScanServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appScanServiceIntent);
        }
    }
}
