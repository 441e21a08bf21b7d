/*
 * Reacts to package-replaced broadcasts by handing the updated package name to UpdateKOTAService
 * as queued background work. onReceive only checks the intent and reads the name from its data
 * URI. The service does the real work later on the JobIntentService worker, so the receiver
 * returns quickly. Any other action is logged and ignored.
 */
package com.amazon.systemappuninstalllib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import com.amazon.systemappuninstalllib.service.UpdateKOTAService;

public class PackageReplacedReceiver extends BroadcastReceiver {
    
    public static final String TAG = Utils.getSafeTag(PackageReplacedReceiver.class.getSimpleName());
    
    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "Received null intent");
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_REPLACED:
                // For this action the data is a package: URI, so the scheme-specific part is the
                // bare name. For example, package:com.example.app gives com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName == null) {
                    Log.e(TAG, "Package name is null, not taking any action.");
                    return;
                }
                Intent kotaServiceIntent = new Intent();
                kotaServiceIntent.setAction("com.amazon.tv.action.SET_APP_UPDATE_KOTA");
                kotaServiceIntent.putExtra("packageName", packageName);
                kotaServiceIntent.setClass(context, UpdateKOTAService.class);
                // 2003 is the job ID JobIntentService uses for this service. Every enqueue for
                // UpdateKOTAService must reuse that same ID.
                JobIntentService.enqueueWork(context, UpdateKOTAService.class, 2003, kotaServiceIntent);
                break;
            default:
                Log.e(TAG, "Unintended intent action");
        }
    }
}
