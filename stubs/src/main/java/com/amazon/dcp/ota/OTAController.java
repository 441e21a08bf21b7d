// Stand-in for com.amazon.dcp.ota.OTAController (the device's OTA client, absent here). The updates on offer
// are what the device's update server last offered, kept as JSON in Settings.Global "ota_offered_updates"
// (e.g. [{"id":7,"updates":[{"package":"android","versionName":"7.6.9.1","type":"OS","size":1048576}]}]).
// A check takes the new ones in and "downloads" them in the background over a second and a half of the device's clock; install walks them to Installed
// (apps) or InstallPendingReboot (OS). Every state change goes to the registered listeners and out as the
// OTA broadcast. Blocked apps, the dates and the maintenance window live in Settings.Global.
package com.amazon.dcp.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTAController {
    private static final String TAG = "OTAController";
    public static final String ACTION_OTA_BROADCAST = "com.amazon.dcp.ota.action.OTA_BROADCAST";
    public static final String EXTRA_SOFTWARE_COMPONENT_ID = "com.amazon.dcp.ota.softwareComponentID";
    public static final String EXTRA_UPDATE_STATE = "com.amazon.dcp.ota.updateState";
    public static final String KEY_OFFERED_UPDATES = "ota_offered_updates";
    public static final String KEY_BLOCKED_APPS = "ota_blocked_apps";
    public static final String KEY_LAST_CHECK = "ota_last_check_millis";
    public static final String KEY_LAST_OS_INSTALL = "ota_last_os_install_millis";
    /** Maintenance window as "startHour-endHour" in local time, e.g. "2-5". */
    public static final String KEY_MAINTENANCE_WINDOW = "ota_maintenance_window";
    private static final String DEFAULT_MAINTENANCE_WINDOW = "2-5";

    /** Told each time a manifest's state or progress changes. */
    public interface UpdateStatusListener {
        void onStatusUpdate(Status status);

        /** A manifest's state and download progress at one moment. */
        final class Status {
            private final UpdateManifest mManifest;
            private final UpdateState mState;
            private final int mDownloadProgress;

            public Status(UpdateManifest manifest, UpdateState state, int downloadProgress) {
                mManifest = manifest;
                mState = state;
                mDownloadProgress = downloadProgress;
            }

            public UpdateManifest getManifest() {
                return mManifest;
            }

            public UpdateState getState() {
                return mState;
            }

            /** Percent downloaded. */
            public int getDownloadProgress() {
                return mDownloadProgress;
            }
        }
    }

    /** The OTA service's manifests by id, shared by every controller of the process. */
    private static final Map<Long, UpdateManifest> MANIFESTS = new LinkedHashMap<>();
    private static final List<Registration> LISTENERS = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final long mManifestId;
        final UpdateStatusListener mListener;

        Registration(long manifestId, UpdateStatusListener listener) {
            mManifestId = manifestId;
            mListener = listener;
        }
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mClosed;

    public OTAController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private void ensureOpen() throws OTAUnavailableException {
        if (mClosed) {
            throw new OTAUnavailableException("OTAController is closed");
        }
    }

    public void close() {
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    // ---- updates ----

    /** Asks for new updates of the given types; returns the active manifests of those types. */
    public List<UpdateManifest> checkForUpdates(UpdateCheckReason reason, UpdateType... types)
            throws OTAUnavailableException {
        ensureOpen();
        Log.i(TAG, "checkForUpdates reason=" + reason + " types=" + Arrays.toString(types));
        List<UpdateManifest> fresh = new ArrayList<>();
        for (UpdateManifest offered : readOffered()) {
            synchronized (MANIFESTS) {
                if (!MANIFESTS.containsKey(offered.getId())) {
                    MANIFESTS.put(offered.getId(), offered);
                    fresh.add(offered);
                }
            }
        }
        Settings.Global.putLong(mContext.getContentResolver(), KEY_LAST_CHECK, System.currentTimeMillis());
        for (UpdateManifest m : fresh) {
            startDownload(m);
        }
        return getActiveUpdates(types);
    }

    /** Manifests of the given types that are not finished. */
    public List<UpdateManifest> getActiveUpdates(UpdateType... types) throws OTAUnavailableException {
        ensureOpen();
        List<UpdateManifest> result = new ArrayList<>();
        for (UpdateManifest m : snapshot()) {
            UpdateState s = m.getState();
            boolean finished = s == UpdateState.Installed || s == UpdateState.Complete || s == UpdateState.Failed
                    || s == UpdateState.Deduped;
            if (!finished && m.hasType(types)) {
                result.add(m);
            }
        }
        return result;
    }

    /** Every known manifest of the given types. */
    public List<UpdateManifest> getAllUpdates(UpdateType... types) throws OTAUnavailableException {
        ensureOpen();
        List<UpdateManifest> result = new ArrayList<>();
        for (UpdateManifest m : snapshot()) {
            if (m.hasType(types)) {
                result.add(m);
            }
        }
        return result;
    }

    /** Installs every downloaded manifest, in the background. */
    public void startInstallAllUpdates() throws OTAUnavailableException {
        ensureOpen();
        final List<UpdateManifest> ready = new ArrayList<>();
        for (UpdateManifest m : snapshot()) {
            if (m.getState() == UpdateState.Downloaded) {
                ready.add(m);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (UpdateManifest m : ready) {
                    setState(m, UpdateState.Installing);
                    boolean os = m.hasType(UpdateType.OS);
                    if (os) {
                        Settings.Global.putLong(mContext.getContentResolver(), KEY_LAST_OS_INSTALL,
                                System.currentTimeMillis());
                    }
                    setState(m, os ? UpdateState.InstallPendingReboot : UpdateState.Installed);
                }
            }
        }, "OTA-install").start();
    }

    /** Why the manifest can't be installed now; empty when it can. */
    public List<OTAInstallWaitReason> getReasonsNotToInstallUpdates(UpdateManifest manifest)
            throws OTAUnavailableException {
        ensureOpen();
        List<OTAInstallWaitReason> reasons = new ArrayList<>();
        if (manifest == null) {
            return reasons;
        }
        if (manifest.getState() != UpdateState.Downloaded) {
            reasons.add(OTAInstallWaitReason.UpdatesNotDownloaded);
        }
        if (mContext.getFilesDir().getUsableSpace() < manifest.totalSize()) {
            reasons.add(OTAInstallWaitReason.InsufficientSpace);
        }
        if (!isInMaintenanceWindow()) {
            reasons.add(OTAInstallWaitReason.OutsideMaintenanceWindow);
        }
        return reasons;
    }

    public void registerUpdateListener(UpdateManifest manifest, final UpdateStatusListener listener)
            throws OTAUnavailableException {
        ensureOpen();
        if (manifest == null || listener == null) {
            return;
        }
        LISTENERS.add(new Registration(manifest.getId(), listener));
        final UpdateStatusListener.Status now =
                new UpdateStatusListener.Status(manifest, manifest.getState(), manifest.getDownloadProgress());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatusUpdate(now);
            }
        });
    }

    public void unregisterStatusListener(UpdateStatusListener listener) {
        for (Registration r : LISTENERS) {
            if (r.mListener == listener) {
                LISTENERS.remove(r);
            }
        }
    }

    // ---- dates and window ----

    /** When updates were last checked for; null when never. */
    public Date getLastCheckDate() throws OTAUnavailableException {
        ensureOpen();
        long millis = Settings.Global.getLong(mContext.getContentResolver(), KEY_LAST_CHECK, 0L);
        return millis == 0L ? null : new Date(millis);
    }

    /** When the OS was last installed: the last OS update here, else the build's time. */
    public Date getLastOSInstallationDate() throws OTAUnavailableException {
        ensureOpen();
        long millis = Settings.Global.getLong(mContext.getContentResolver(), KEY_LAST_OS_INSTALL, 0L);
        return new Date(millis != 0L ? millis : android.os.Build.TIME);
    }

    public boolean isInMaintenanceWindow() {
        String window = Settings.Global.getString(mContext.getContentResolver(), KEY_MAINTENANCE_WINDOW);
        String[] parts = (window != null ? window : DEFAULT_MAINTENANCE_WINDOW).split("-");
        int start;
        int end;
        try {
            start = Integer.parseInt(parts[0].trim());
            end = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            Log.w(TAG, "bad maintenance window " + window, e);
            return false;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    // ---- blocked apps ----

    public void blockApp(String packageName) throws OTAUnavailableException {
        ensureOpen();
        Set<String> blocked = blocked();
        blocked.add(packageName);
        putBlocked(blocked);
    }

    public void unblockApp(String packageName) throws OTAUnavailableException {
        ensureOpen();
        Set<String> blocked = blocked();
        blocked.remove(packageName);
        putBlocked(blocked);
    }

    public boolean isAppBlocked(String packageName) throws OTAUnavailableException {
        ensureOpen();
        return blocked().contains(packageName);
    }

    public List<String> getAllBlockedApps() throws OTAUnavailableException {
        ensureOpen();
        return new ArrayList<>(blocked());
    }

    private Set<String> blocked() {
        String value = Settings.Global.getString(mContext.getContentResolver(), KEY_BLOCKED_APPS);
        Set<String> set = new LinkedHashSet<>();
        if (value != null && !value.isEmpty()) {
            Collections.addAll(set, value.split(","));
        }
        return set;
    }

    private void putBlocked(Set<String> blocked) {
        Settings.Global.putString(mContext.getContentResolver(), KEY_BLOCKED_APPS, String.join(",", blocked));
    }

    // ---- internals ----

    private static List<UpdateManifest> snapshot() {
        synchronized (MANIFESTS) {
            return new ArrayList<>(MANIFESTS.values());
        }
    }

    private List<UpdateManifest> readOffered() {
        List<UpdateManifest> result = new ArrayList<>();
        String json = Settings.Global.getString(mContext.getContentResolver(), KEY_OFFERED_UPDATES);
        if (json == null || json.isEmpty()) {
            return result;
        }
        try {
            JSONArray manifests = new JSONArray(json);
            for (int i = 0; i < manifests.length(); i++) {
                JSONObject m = manifests.getJSONObject(i);
                JSONArray ups = m.getJSONArray("updates");
                List<Update> updates = new ArrayList<>();
                for (int j = 0; j < ups.length(); j++) {
                    JSONObject u = ups.getJSONObject(j);
                    updates.add(new Update(u.getString("package"), u.optString("versionName", ""),
                            UpdateType.valueOf(u.optString("type", "App")), u.optLong("size", 0L)));
                }
                result.add(new UpdateManifest(m.getLong("id"), updates));
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.w(TAG, "offered updates unreadable", e);
        }
        return result;
    }

    /** Downloads in the background, as the device's client does: each quarter takes a quarter second of its clock. */
    private void startDownload(final UpdateManifest manifest) {
        if (mContext.getFilesDir().getUsableSpace() < manifest.totalSize()) {
            setState(manifest, UpdateState.InsufficientSpaceForDownload);
            return;
        }
        for (int p = 0; p <= 100; p += 25) {
            final int progress = p;
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manifest.setDownloadProgress(progress);
                    setState(manifest, UpdateState.Downloading);
                }
            }, 250L * (p / 25 + 1));
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(manifest, UpdateState.Downloaded);
            }
        }, 250L * 6);
    }

    private void setState(final UpdateManifest manifest, final UpdateState state) {
        boolean changed = manifest.getState() != state;
        manifest.setState(state);
        for (Update u : changed ? manifest.getUpdates() : Collections.<Update>emptyList()) {
            Intent intent = new Intent(ACTION_OTA_BROADCAST)
                    .putExtra(EXTRA_SOFTWARE_COMPONENT_ID, u.getPackageName())
                    .putExtra(EXTRA_UPDATE_STATE, state.name());
            mContext.sendBroadcast(intent);
        }
        final UpdateStatusListener.Status status =
                new UpdateStatusListener.Status(manifest, state, manifest.getDownloadProgress());
        for (final Registration r : LISTENERS) {
            if (r.mManifestId == manifest.getId()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        r.mListener.onStatusUpdate(status);
                    }
                });
            }
        }
    }
}
