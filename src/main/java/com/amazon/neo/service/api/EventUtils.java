/*
 * Finds installed packages whose bundled manifest JSON declares an observer for a given subject,
 * and sends events to the coordinator binder. getNeoEventObservers takes the package list from
 * PackageManagerUtils and checks each one through isObserverAvailable, which reads the manifest
 * and hands its text to parseNeoJson. sendNeoEvent builds its own BinderUtils to look up the
 * coordinator and sends it a one-way transaction. The Context given at construction is the only
 * shared state, used for package and asset lookups.
 */
package com.amazon.neo.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUtils {
    @FireOsSdk
    public EventUtils(Context context) {
        mContext = context;
    }

    /**
     * Get a list of the packages in the device, with embedded NeoManifest, and hold an
     * observer for a specific event subject.
     *
     * @param subject the event subject to filter the observers.
     * @return The {@link List} with the list of package names with a match for the subject,
     * or null if the subject is null.
     */
    @FireOsSdk
    @SuppressLint("QueryPermissionsNeeded")
    public List<String> getNeoEventObservers(@Nonnull String subject) {
        List<String> results = new ArrayList<>();
        List<String> neoPackages = PackageManagerUtils.listInstalledNeoPackageNames(mContext);

        // A null subject yields null, while an empty list means no package declared the subject.
        if (subject == null) {
            Log.e(TAG, "getNeoEventObservers called with null subject");
            return null;
        } else {
            for (String neoPkg : neoPackages) {
                if (isObserverAvailable(neoPkg, subject)) {
                    results.add(neoPkg);
                }
            }
        }
        return results;
    }

    public boolean isObserverAvailable(String neoPkg, String subject) {
        String neoJson = PackageManagerUtils.readNeoManifest(mContext, neoPkg);
        // A package without a readable manifest counts as having no observer.
        if (neoJson == null) {
            return false;
        }
        return parseNeoJson(neoJson, subject);
    }

    public boolean parseNeoJson(String neoJson, String subject) {
        try {
            // Expects a top-level object with an "observers" array, and each entry's "subject" is
            // compared exactly; for example {"observers":[{"subject":"a"}]} with subject "a"
            // returns true. A missing array or a non-object entry throws, which is caught below
            // and gives false.
            JSONArray observers = new JSONObject(neoJson).getJSONArray("observers");
            for (int i = 0; i < observers.length(); i++) {
                // The null fallback makes entries without a "subject" be skipped rather than
                // matched.
                String jSubject = observers.getJSONObject(i).optString("subject", null);
                if (jSubject != null && subject.equals(jSubject)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            Log.e(TAG, "Failed to parse JSON for subject " + subject, ex);
        }
        return false;
    }

    @FireOsSdk
    public boolean sendNeoEvent(String eventName, String eventSubject, Parcelable eventPayload) {
        Log.d(TAG, String.format("Sending Neo Event(%s)", eventName));
        BinderUtils binderUtils = new BinderUtils.Builder().build();
        Parcel data = Parcel.obtain();
        data.writeString(eventName);
        data.writeString(eventSubject);
        data.writeParcelable(eventPayload, 0);
        boolean result = false;
        // If no coordinator is found this is null, and the exception from the call below is caught
        // so the method returns false.
        IBinder neoServiceCoordinatorBinder = binderUtils.getServiceCoordinator();
        try {
            // Transaction 13 sends the event to the coordinator
            result = neoServiceCoordinatorBinder
                .transact(13, data, null,
                    IBinder.FLAG_ONEWAY);
            // With FLAG_ONEWAY the call does not wait for the coordinator, so true only means the
            // transaction was sent, and no reply parcel is passed.
            if (!result) {
                Log.e(TAG, String.format("Sending Neo Event (%s) failed", eventName));
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Sending Neo Event (%s) failed", eventName));
        } finally {
            // The data parcel is recycled on every path, including failures.
            data.recycle();
        }
        return result;
    }

    private static final String TAG = "EventUtils";

    private final Context mContext;
}
