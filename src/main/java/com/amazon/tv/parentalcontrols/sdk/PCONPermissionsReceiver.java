/*
 * Handles the broadcast carrying the result of a parental-control PIN request, using static state
 * that Utils.checkParentalControls sets before it sends the request. A response is dropped when
 * its request id is null or differs from the current one. A request id with a mapped action
 * relaunches the saved intent, or a new intent for that action, on approval. The fixed id
 * "pcon_request_launch_application" starts the saved intent on approval. Any other id reports
 * approval or refusal to a weakly held callback.
 */
package com.amazon.tv.parentalcontrols.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.PersistableBundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The response of the PIN screen is sent back to the package that sent the request
 * via a broadcast that this receiver listens to.
 *
 * @hide
 */
public class PCONPermissionsReceiver extends BroadcastReceiver {
    public static final String TAG;

    static {
        // Log tags are limited to 23 characters
        String tag = "PCONLib-" + PCONPermissionsReceiver.class.getSimpleName();
        // "PCONLib-PCONPermissionsReceiver" has 31 characters, so the tag becomes
        // "PCONLib-PCONPermissions".
        TAG = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    /**
     * Id of the request awaiting a response; while this is null, responses with any id are
     * accepted.
     */
    public static String sCurrentRequestId;
    /**
     * Intent to start after approval; checkParentalControls stores a copy of the caller's intent
     * here.
     */
    public static Intent sCurrentIntent;
    /**
     * Held weakly so the receiver does not keep the callback alive; a null or cleared reference
     * means nothing is notified.
     */
    public static WeakReference<PinResultCallback> sPinResultCallback;

    /**
     * A non-null entry for a request id selects the relaunch branch and names the action used when
     * sCurrentIntent is null.
     */
    public static final HashMap<String, String> sRequestIdToActionMap = new HashMap<>();

    public interface PinResultCallback {
        void onSuccess();
        void onFailure();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PersistableBundle response = intent.getParcelableExtra(RestrictionsManager.EXTRA_RESPONSE_BUNDLE);
        int result = (int) response.get(RestrictionsManager.RESPONSE_KEY_RESULT);
        String requestId = (String) response.get(RestrictionsManager.REQUEST_KEY_ID);
        if (requestId == null) {
            Log.wtf(TAG, "Received null requestId. This should NEVER happen!!");
            return;
        }
        if (Log.isLoggable(TAG, Log.INFO)) {
           Log.i(TAG, "Received result = " + result + " for requestId = " + requestId);
        }
        // checkParentalControls overwrites the current id on each request, so a response for an
        // earlier id must not trigger a launch.
        if (sCurrentRequestId != null && !sCurrentRequestId.equals(requestId)) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "Ignoring response for stale requestId = " + requestId);
            }
            return;
        }
        if (sRequestIdToActionMap.get(requestId) != null) {
            // Any result other than approval ends here without a launch.
            if (result == RestrictionsManager.RESULT_APPROVED) {
                if (sCurrentIntent != null) {
                    // If the started screen passes this intent to checkParentalControls, the
                    // validated extra makes it return false instead of asking for the PIN again.
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    sCurrentIntent
                            .putExtra("parental_control_validated", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(sCurrentIntent);
                } else {
                    Log.i(TAG, "current intent is null; settings app might have been killed");
                    String action = sRequestIdToActionMap.get(requestId);
                    if (action != null) {
                        Intent actionIntent = new Intent(action);
                        actionIntent
                                .putExtra("parental_control_validated", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(actionIntent);
                    } else {
                        Log.e(TAG, "No action mapped for requestId: " + requestId);
                    }
                }
            }
        } else if (requestId.equals("pcon_request_launch_application")) {
            if (result == RestrictionsManager.RESULT_APPROVED
                    && sCurrentIntent != null) {
                Log.i(TAG, "received success, launching app");
                // Unlike the mapped branch, the saved intent is started as is, without the
                // validated extra or the NEW_TASK flag.
                context.startActivity(sCurrentIntent);
            }
        } else {
            // Call the call back.
            if (sPinResultCallback != null) {
                PinResultCallback pinResultCallback = sPinResultCallback.get();
                if (pinResultCallback != null) {
                    // Every result other than approval, such as denial or an error code, goes to
                    // onFailure.
                    if (result == RestrictionsManager.RESULT_APPROVED) {
                        pinResultCallback.onSuccess();
                    } else {
                        pinResultCallback.onFailure();
                    }
                }
            }
        }

    }
}
