// Stand-in for com.amazon.auracastmanager.AuracastManager (the LE Audio broadcast service SDK, absent here):
// the broadcast's state kept in memory (one broadcast at a time, with an id), the sink devices that join it
// automatically kept in Settings.Global, and the outcome of each call reported to the callbacks on the main
// thread.
package com.amazon.auracastmanager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AuracastManager {
    public static final int REASON_SUCCESS = 0;
    public static final int REASON_INVALID_ID = 1;
    public static final int REASON_NOT_STREAMING = 2;
    public static final int REASON_BAD_DATA = 3;
    public static final String KEY_AUTO_JOIN = "auracast_auto_join_devices";

    private static final Object LOCK = new Object();
    private static LeAuracastData sCurrent;
    private static boolean sStreaming;
    private static int sNextId = 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile AuracastEventCallback mEventCallback;
    private volatile AuracastAssistantCallback mAssistantCallback;

    /** Connects to the service; the status callback hears onRemoteServiceConnected later. */
    public AuracastManager(Context context, final RemoteServiceStatusCallback statusCallback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) {
                    statusCallback.onRemoteServiceConnected(BluetoothAdapter.getDefaultAdapter() != null);
                }
            }
        });
    }

    public void registerAuracastEventCallback(AuracastEventCallback callback) {
        mEventCallback = callback;
    }

    public void unregisterAuracastEventCallback() {
        mEventCallback = null;
    }

    public void registerAuracastAssistantCallback(AuracastAssistantCallback callback) {
        mAssistantCallback = callback;
    }

    public void unregisterAuracastAssistantCallback() {
        mAssistantCallback = null;
    }

    /** The broadcast running (or last run); null before any. */
    public LeAuracastData getCurrentAuracastData() {
        synchronized (LOCK) {
            return sCurrent;
        }
    }

    public boolean isAuracastStreaming() {
        synchronized (LOCK) {
            return sStreaming;
        }
    }

    /** Starts a broadcast (a running one is replaced); the outcome comes through onAuracastStarted. */
    public void startAuracast(LeAuracastData data) {
        final AuracastEventCallback cb = mEventCallback;
        if (data == null || data.getAuracastName() == null || (data.isStreamEncrypted() && data.getAuracastCode() == null)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onAuracastStartFailed(REASON_BAD_DATA);
                    }
                }
            });
            return;
        }
        final LeAuracastData started;
        synchronized (LOCK) {
            started = data.withId(sNextId++);
            sCurrent = started;
            sStreaming = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onAuracastStarted(REASON_SUCCESS, started);
                }
            }
        });
    }

    public void stopAuracast(int auracastId) {
        stop(auracastId);
    }

    /** Stops the broadcast so it can be started again with changed data. */
    public void stopAuracastWhenModifyIsInProgress(int auracastId) {
        stop(auracastId);
    }

    private void stop(int auracastId) {
        final AuracastEventCallback cb = mEventCallback;
        final LeAuracastData stopped;
        final int reason;
        synchronized (LOCK) {
            if (!sStreaming) {
                reason = REASON_NOT_STREAMING;
                stopped = null;
            } else if (sCurrent == null || sCurrent.getAuracastId() != auracastId) {
                reason = REASON_INVALID_ID;
                stopped = null;
            } else {
                reason = REASON_SUCCESS;
                stopped = sCurrent;
                sStreaming = false;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (stopped != null) {
                    cb.onAuracastStopped(reason, stopped);
                } else {
                    cb.onAuracastStopFailed(reason);
                }
            }
        });
    }

    // ---- sink devices ----

    public boolean isAutoJoinEnabled(String deviceMacAddr) {
        return autoJoin().contains(deviceMacAddr);
    }

    /** Makes the device join the broadcast (now and whenever it streams). */
    public void addToAuracastGroup(final String deviceMacAddr) {
        Set<String> group = autoJoin();
        group.add(deviceMacAddr);
        putAutoJoin(group);
        final AuracastAssistantCallback cb = mAssistantCallback;
        final int sourceId = currentId();
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onAuracastAdded(deviceMacAddr, sourceId, REASON_SUCCESS);
                }
            }
        });
    }

    public void removeFromAuracastGroup(String deviceMacAddr) {
        Set<String> group = autoJoin();
        group.remove(deviceMacAddr);
        putAutoJoin(group);
        removeSource(deviceMacAddr);
    }

    /** Takes the broadcast off the device; false when the device is not in the broadcast. */
    public boolean removeSource(final String deviceMacAddr) {
        if (!isAuracastStreaming()) {
            return false;
        }
        final AuracastAssistantCallback cb = mAssistantCallback;
        final int sourceId = currentId();
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onAuracastRemoved(deviceMacAddr, sourceId, REASON_SUCCESS);
                }
            }
        });
        return true;
    }

    private int currentId() {
        synchronized (LOCK) {
            return sCurrent == null ? LeAuracastData.INVALID_ID : sCurrent.getAuracastId();
        }
    }

    private Set<String> autoJoin() {
        String value = Settings.Global.getString(mContext.getContentResolver(), KEY_AUTO_JOIN);
        Set<String> set = new LinkedHashSet<>();
        if (value != null && !value.isEmpty()) {
            Collections.addAll(set, value.split(","));
        }
        return set;
    }

    private void putAutoJoin(Set<String> group) {
        Settings.Global.putString(mContext.getContentResolver(), KEY_AUTO_JOIN, String.join(",", group));
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }
}
