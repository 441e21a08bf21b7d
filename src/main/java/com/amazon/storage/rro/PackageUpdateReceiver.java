/*
 * Handles package broadcasts by working out which package the intent is about and checking it
 * against the RRO-capable packages declared for this device. Only a declared package leads to a
 * call into RROService, with the selected locale and APP_UPDATE as the reason. Intents naming no
 * package, or a package that declares no overlay, are logged and dropped.
 */
package com.amazon.storage.rro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.storage.rro.client.internal.RROServiceClient;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.commons.models.RROSupportedPackages;

import java.util.Collections;

/**
 * When an RRO-capable package is installed or updated, asks RROService to bring that package's overlay in line
 * with the selected locale, the updated package first.
 */
public class PackageUpdateReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("PackageUpdateReceiver");

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Uri data = intent.getData();
        // For a package broadcast the data URI looks like "package:com.example.app", whose
        // scheme-specific part is "com.example.app". Without data the intent is taken to be about
        // this app itself.
        final String packageName = data == null ? context.getPackageName() : data.getSchemeSpecificPart();
        if (packageName == null || packageName.isEmpty()) {
            Log.w(TAG, "No package in " + intent.getAction());
            return;
        }
        boolean supported = false;
        // Linear scan over the declarations; the first package name that matches ends the search.
        for (RROSupportedPackages.PackageDeclaration declaration : RROSupportedPackages.getSupportedPackages(context)) {
            if (packageName.equals(declaration.packageName)) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            Log.d(TAG, packageName + " declares no language overlay");
            return;
        }
        Log.i(TAG, "RRO-capable package updated: " + packageName);
        // The list holds only the updated package, so the request concerns that package's overlay.
        new RROServiceClient(context).fixInconsistentRROsForLanguage(Utils.getSelectedLocale(context),
                InstallReason.APP_UPDATE, Collections.singletonList(packageName));
    }
}
