/*
 * Handles the broadcast reply to a parental-control PIN check and resumes the request that asked
 * for it. It reads the result code and request id from the response bundle and drops replies whose
 * id differs from the static sCurrentRequestId. Otherwise it does one of four things: launch the
 * pending sCurrentIntent marked as validated, rebuild a known settings screen when that intent is
 * gone, launch an app, or report to a weakly held callback. The three static fields are shared
 * state, and requesters set them before the check so this reply can find their request.
 */
package com.amazon.tv.settings.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.tv.my_account.MyAccountActivity;
import com.amazon.tv.settings.v2.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * This receiver gets the result of a parental control pin check
 * and continues with the request that asked for it.
 */

public class PCONPermissionsReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("PCONPermissionsReceiver");
    /**
     * Pending intent to start once the PIN is accepted; it can be null when the process was
     * restarted after the request was made.
     */
    public static Intent sCurrentIntent;
    /**
     * Id of the request in flight; while it is non-null, replies carrying any other id are
     * ignored.
     */
    public static String sCurrentRequestId;

    public interface PinResultCallback {
        /**
         * Callback when pin verification is
         * known to have succeeded or failed, respectively
         */
        void onSuccess();

        void onFailure();
    }

    /**
     * Held weakly so this receiver does not keep the callback alive; used only for request ids
     * that are neither in the activity set nor the app-launch id.
     */
    public static WeakReference<PinResultCallback> sPinResultCallback = null;

    /**
     * Request ids whose success reopens a settings screen with the validated extra; the anonymous
     * subclass fills the set in an instance initializer, so each receiver instance builds its own
     * copy.
     */
    public final HashSet<String> pconValidationRequiredActivitySet = new HashSet<String>() {
        {
            add("pcon_request_applications");
            add("pcon_request_account_settings");
            add("pcon_preferences_settings");
            add("pcon_controllers_bluetooth_settings");
        }
    };

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Parcelable parcelable = intent.getParcelableExtra("android.content.extra.RESPONSE_BUNDLE");
        PersistableBundle responseBundle = (PersistableBundle) parcelable;
        // A result of 1 means the PIN was verified; other values are treated as failure in the
        // callback branch and ignored in the activity branches.
        int result = (Integer) responseBundle.get("android.response.result");
        String requestId = (String) responseBundle.get("android.request.id");
        if (requestId == null) {
            Log.wtf(TAG, "Received null requestId. This should NEVER happen!!");
            return;
        } else if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Received result = " + result + " for requestId = " + requestId);
        }
        // Just a failsafe.
        if (sCurrentRequestId != null && !sCurrentRequestId.equals(requestId)) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "Ignoring response for stale requestId = " + requestId);
            }
            return;
        }
        if (pconValidationRequiredActivitySet.contains(requestId)) {
            if (result == 1) {
                if (sCurrentIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // receiver context rather than from an activity.
                    sCurrentIntent.putExtra("parental_control_validated", true).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sCurrentIntent);
                } else {
                    Log.i(TAG, "current intent is null; settings app might have been killed");
                    // This can happen if the request was launched from Settings activity/sub-activity
                    // and the SettingsApp was killed by the system for whatever reason. So we need
                    // to start a different activity.
                    Intent currentIntent;
                    // Only two ids map to a screen that can be rebuilt; the preferences and
                    // bluetooth ids fall into the default case and abort without starting
                    // anything.
                    switch (requestId) {
                        case "pcon_request_applications":
                            currentIntent = new Intent(context, ApplicationsActivity.class);
                            break;
                        case "pcon_request_account_settings":
                            currentIntent = new Intent(context, MyAccountActivity.class);
                            break;
                        case "pcon_preferences_settings":
                        case "pcon_controllers_bluetooth_settings":
                        default:
                            Log.e(TAG, "unknown request id; aborting");
                            return;
                    }
                    currentIntent.putExtra("parental_control_validated", true).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(currentIntent);
                }
            }
        } else if (requestId.equals("pcon_request_launch_application")) {
            // On failure nothing is started, and unlike the settings branches no validated extra
            // is added before launching.
            if (result == 1 && sCurrentIntent != null) {
                Log.i(TAG, "received success, launching app");
                context.startActivity(sCurrentIntent);
            }
        } else if (sPinResultCallback != null) {
            PinResultCallback callback = sPinResultCallback.get();
            if (callback != null) {
                if (result == 1) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }
    }
}
