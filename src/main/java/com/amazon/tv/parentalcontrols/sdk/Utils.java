/*
 * Sends parental-control PIN requests through the platform RestrictionsManager.
 * checkParentalControls decides whether a PIN is needed and records the request in
 * PCONPermissionsReceiver's static fields. It then sends a payload naming the target package, and
 * the receiver acts on the response later.
 */
package com.amazon.tv.parentalcontrols.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.util.FreeTimeUtil;

import java.lang.ref.WeakReference;

import com.amazon.tv.UnhandledException;

/**
 * Internal utility methods. PCON-lib apps should NOT use this class.
 */
public final class Utils {
    public static final String TAG = "PCONLib-" + Utils.class.getSimpleName();

    /**
     * Takes the target package from the intent's package or else its component; empty names count
     * as missing, and with neither the bundle stays empty. For an intent with no package and
     * component package "a.b", the bundle maps the TARGET_PACKAGE key to "a.b".
     */
    public static PersistableBundle buildPermissionRequestBundle(Intent intent) {
        PersistableBundle permissionRequestPayload = new PersistableBundle();
        String targetPackage = intent.getPackage();
        if (targetPackage == null || targetPackage.isEmpty()) {
            if (intent.getComponent() != null) {
                targetPackage = intent.getComponent().getPackageName();
                if (targetPackage == null || targetPackage.isEmpty()) {
                    targetPackage = null;
                }
            } else {
                targetPackage = null;
            }
        }
        if (targetPackage != null) {
            permissionRequestPayload.putString(
                    "com.amazon.tv.parentalcontrols.extra.TARGET_PACKAGE", targetPackage);
        }
        return permissionRequestPayload;
    }

    /**
     * Returns true when a PIN request was sent and the caller should wait for the receiver, and
     * false when it may go on.
     */
    public static boolean checkParentalControls(final Context context,
                                                Intent intent,
                                                String requestId) {
        boolean parentalControlValidated
                = intent.getBooleanExtra("parental_control_validated", false);

        // The setting defaults to 0 when absent, and only the value 1 counts as enabled.
        int parentalControlState = Settings.Secure.getInt(
                context.getContentResolver(), "PARENTAL_CONTROLS_STATE",
                0);
        boolean pconEnabled = parentalControlState == 1;

        // FreeTime always requires the PIN, whatever the parental control state.
        FreeTimeUtil freeTimeUtil = FreeTimeUtil.getInstance(context);

        // No request is made when the intent already carries the validated extra set by the
        // receiver. None is made either when parental controls are off and both FreeTime checks
        // are false.
        if (parentalControlValidated
                || !(pconEnabled || freeTimeUtil.isInFreeTime() || freeTimeUtil.isFreeTimeRebooted())) {
            return false;
        } else {
            Log.i(TAG, "Requesting pin validation for requestId = " + requestId);
            // These are set before sending so the response, whenever it arrives, is matched
            // against this id. The callback reference holds null, so the receiver's callback
            // branch notifies nothing.
            PCONPermissionsReceiver.sCurrentRequestId = requestId;
            PCONPermissionsReceiver.sPinResultCallback = new WeakReference<>(null);
            // Copies the intent so later changes by the caller do not alter what the receiver
            // relaunches.
            PCONPermissionsReceiver.sCurrentIntent = new Intent(intent);
            sendPermissionRequest(context,
                    requestId,
                    Utils.buildPermissionRequestBundle(intent));
            return true;
        }
    }

    public static void sendPermissionRequest(Context context, String requestId,
                                             PersistableBundle permissionRequestPayload) {
        RestrictionsManager restrictionsManager = (RestrictionsManager)
                context.getSystemService(Context.RESTRICTIONS_SERVICE);
        try {
            restrictionsManager.requestPermission(
                    RestrictionsManager.ACTION_REQUEST_PERMISSION, requestId,
                    permissionRequestPayload);
        } catch (IllegalStateException e) {
            // Restrictions provider isn't available; ask for recovery
            Intent errorIntent = new Intent(
                    "com.amazon.tv.parentalcontrols.RECOVER_FROM_RESTRICTIONS_PROVIDER_FAILURE");
            // Only receivers holding the parental-controls permission get this broadcast. The
            // exception is not rethrown, so checkParentalControls still returns true.
            context.sendBroadcast(errorIntent, "com.amazon.tv.parentalcontrols.permission.PARENTAL_CONTROLS");
            UnhandledException.onException(TAG, e);
        }
    }
}
