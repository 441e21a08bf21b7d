/*
 * Turns the UI's uninstall request broadcast into queued work for PersistUIUninstallInfoService,
 * carrying along the packageName extra. Any other action is logged and dropped without enqueuing
 * anything, as is a missing action or package name. Persistence happens later on the
 * JobIntentService worker, so onReceive stays short.
 */
package com.amazon.systemappuninstalllib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import com.amazon.systemappuninstalllib.service.PersistUIUninstallInfoService;

/**
 * The broadcast receiver is responsible for application uninstall
 * requests from UI
 */
public class UIUninstallReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(UIUninstallReceiver.class.getSimpleName());


    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "Received null intent");
            return;
        }

        switch (intent.getAction()) {
            case "com.amazon.ui.systemAppUninstall":
                // The sender supplies the name as a string extra, unlike the package-replaced
                // receiver, which reads it from the intent data.
                String packageName = intent.getStringExtra("packageName");
                if (packageName == null) {
                    Log.w(TAG, "Package name is null. Returning.");
                    return;
                }
                Intent pUiUninstallInfoServiceIntent = new Intent();
                pUiUninstallInfoServiceIntent.setAction("com.amazon.tv.action.UI_UNINSTALL_PREF");
                pUiUninstallInfoServiceIntent.putExtra("packageName", packageName);
                pUiUninstallInfoServiceIntent.setClass(context, PersistUIUninstallInfoService.class);
                // This service must always be enqueued with job ID 2002, and the ID must not
                // collide with other job IDs in the app, such as 2003.
                JobIntentService.enqueueWork(context, PersistUIUninstallInfoService.class, 2002, pUiUninstallInfoServiceIntent);
                break;
            default:
                Log.e(TAG, "Unintended intent action");
        }
    }
}
