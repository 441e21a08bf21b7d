/*
 * Keeps a binder connection to the whole-home audio service and exposes its home theater, gaming
 * and Device Control AVLS modes. bindService starts the connection; on connect, the service's home
 * theater mode is persisted to the wha_prefs SharedPreferences and pushed to local listeners, and
 * a remote listener is registered so later changes follow the same persist-then-notify path.
 * isHomeTheaterTuple reads only the persisted flag, so it answers even while disconnected. The
 * other getters and setters go through the binder and fall back or return early when it is null.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;

import java.util.ArrayList;

public final class HomeAudioManager {
    /**
     * The service is named by explicit component, so the bind targets exactly that package and
     * class.
     */
    public static final Intent WHA_SERVICE_INTENT = new Intent()
            .setComponent(ComponentName.unflattenFromString("com.amazon.whad/.WhadService"));

    public static final String TAG = Utils.getSafeTag("HomeAudioManager");

    /** Context */
    public final Context mContext;

    /** Listeners notified of Home Theater Mode changes */
    public final ArrayList<IHomeTheaterModeChangeListener> mHTTModeChangeListeners = new ArrayList<>();

    /** Binder to interface with the service */
    public IWholeHomeAudioServiceAPI mWholeHomeAudioServiceAPI;

    /** Last Device Control AVLS mode set on the service */
    public int lastSetState = 1;

    /**
     * True only after bindService returned true; unbindService checks it, so a second unbind, or
     * one after a failed or refused bind, does nothing.
     */
    public boolean mIsWhadServiceBindStatus;

    // Connection to the WHAD service
    public final ServiceConnection mWholeHomeAudioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            Log.i(TAG, "Connected to WHAD Service.");

            // asInterface returns null for a null binder, which is the case handled by the branch
            // below.
            mWholeHomeAudioServiceAPI = IWholeHomeAudioServiceAPI.Stub.asInterface(iBinder);

            if (mWholeHomeAudioServiceAPI == null) {
                Log.e(TAG, "IWholeHomeAudioServiceAPI binder is null; unable to bind to service");
            }  else {
                try {
                    // Persisting before notifying means a listener that calls isHomeTheaterTuple
                    // already sees the new value; the remote listener uses the same order.
                    final boolean isHomeTheaterTuple = mWholeHomeAudioServiceAPI.getHomeTheaterModeEnabled();
                    setHomeTheater(isHomeTheaterTuple);

                    // notify listeners of the current mode
                    notifyHomeTheaterModeChanged(isHomeTheaterTuple);
                    Log.i(TAG,
                            String.format("Home Theater initialized: %s.",
                                    isHomeTheaterTuple ? "Home Theater Tuple" : "NOT a Home Theater Tuple"));

                    // Registered after the initial read; a RemoteException from any call in this
                    // block skips the remaining steps, so the remote listener can stay
                    // unregistered.
                    mWholeHomeAudioServiceAPI.registerHomeTheaterModeChangeListener(mHomeTheaterModeChangeListener);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to contact WHA for tuple status", e);
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            Log.i(TAG, "WHAD Service connection lost.");

            // On loss, the persisted flag is reset to false and no listener is notified; nulling
            // the API makes the getters fall back to false and the setters return early.
            setHomeTheater(false);
            mWholeHomeAudioServiceAPI = null;
        }
    };

    /**
     * Listens to Home Theater Mode changes from the service.
     */
    public final com.amazon.whad.api.IHomeTheaterModeChangeListener.Stub mHomeTheaterModeChangeListener =
            new com.amazon.whad.api.IHomeTheaterModeChangeListener.Stub() {
        @Override
        public void onHomeTheaterModeChange(final boolean enabled) {
            Log.i(TAG, "Home Theater mode changed: " + enabled);
            setHomeTheater(enabled);
            notifyHomeTheaterModeChanged(enabled);
        }
    };

    public HomeAudioManager(final Context context) {
        mContext = context;
    }

    public final void bindService() {
        Log.i(TAG, "Binding WHAD Service connection.");
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a false return stores
            // false, and a SecurityException leaves the flag as it was, so a later unbindService
            // does nothing.
            final boolean bindStatus =
                    mContext.bindService(WHA_SERVICE_INTENT, mWholeHomeAudioServiceConnection, Context.BIND_AUTO_CREATE);
            Log.i(TAG, String.format("Bind to WHAD API was %s successful.", bindStatus ? "" : "NOT"));
            mIsWhadServiceBindStatus = bindStatus;
        } catch (SecurityException securityException) {
            Log.wtf(TAG, "Bind failed with security exception.", securityException);
        }
    }

    public final void unbindService() {
        if (!mIsWhadServiceBindStatus) {
            return;
        }

        // The listener is unregistered while the binder is still usable; if no connection was ever
        // made, the API is null and this step is skipped.
        if (mWholeHomeAudioServiceAPI != null) {
            Log.i(TAG, "Unregistering Home Theater Mode change listener.");
            try {
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterModeChangeListener(mHomeTheaterModeChangeListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception occurred while trying to unregister listener. ", e);
            }
        }

        Log.i(TAG, "Unbinding WHAD Service connection.");
        mIsWhadServiceBindStatus = false;
        mContext.unbindService(mWholeHomeAudioServiceConnection);
    }

    public final boolean isHomeTheaterTuple() {
        // Reads the flag last written by setHomeTheater; if nothing was ever stored, it returns
        // false.
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences("wha_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("HomeTheaterModePreviousState", false);
    }

    /**
     * Toggle Device Control AVLS
     *
     * @param enabled true: AVLS is enabled, false: AVLS is disabled
     */
    public final void setDeviceControlAvlsMode(final boolean enabled) throws RemoteException {
        if(mWholeHomeAudioServiceAPI == null) {
            Log.e(TAG, "Connection with WHAD service unavailable. Gaming mode Device control AVLS mode cannot be set.");
            return;
        }
        Log.i(TAG, String.format("Setting Device Control AVLS Mode - enable:%s.", enabled ? "ENABLED" : "DISABLED"));
        mWholeHomeAudioServiceAPI.setDeviceControlAvlsMode(enabled);
        // Runs only after the remote call returns, so a RemoteException leaves lastSetState
        // unchanged; the field starts at 1, becomes 2 after enabling and 3 after disabling.
        lastSetState = enabled ? 2 : 3;
    }

    /**
     * Like setDeviceControlAvlsMode, this only logs and returns when disconnected, but lets a
     * RemoteException reach the caller.
     */
    public final void setGamingMode(final boolean enabled) throws RemoteException {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.e(TAG, "Connection with WHAD service unavailable. Gaming mode cannot be set.");
            return;
        }
        Log.i(TAG, String.format("Setting Gaming Mode - enable:%s.", enabled ? "ENABLED" : "DISABLED"));
        mWholeHomeAudioServiceAPI.setGamingMode(enabled);
    }

    /**
     * Both getters return false when disconnected and when the remote call fails, so a false
     * result does not tell the caller which case happened.
     */
    public final boolean getDeviceControlAvlsMode() {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established, defaulting Device Control AVLS to false");
            return false;
        }
        try {
            return mWholeHomeAudioServiceAPI.getDeviceControlAvlsMode();
        } catch (RemoteException ex) {
            Log.e(TAG, "Unable to acquire Device Control AVLS mode, defaulting to false", ex);
            return false;
        }
    }

    public final boolean getGamingMode() {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, String.format("Connection to WHAD not yet established, defaulting Gaming Audio to %s", false));
            return false;
        }

        boolean gamingMode;
        try {
            gamingMode = mWholeHomeAudioServiceAPI.getGamingMode();
        } catch (RemoteException ex) {
            Log.e(TAG, String.format("Unable to acquire Gaming Audio mode, defaulting to %s", false), ex);
            gamingMode = false;
        }
        Log.i(TAG, String.format("Acquiring Gaming Mode - enable:%s.", gamingMode ? "ENABLED" : "DISABLED"));
        return gamingMode;
    }

    public final void notifyHomeTheaterModeChanged(final boolean isHTtuple) {
        // Iteration holds this list's monitor, so code that adds or removes listeners while
        // holding the same monitor cannot interleave with a dispatch.
        synchronized (mHTTModeChangeListeners) {
            for (final IHomeTheaterModeChangeListener listener : mHTTModeChangeListeners) {
                listener.onHomeTheaterModeChange(isHTtuple);
            }
        }
    }

    public final void setHomeTheater(final boolean isHTtuple) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences("wha_prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("HomeTheaterModePreviousState", isHTtuple);
        // commit writes synchronously and returns whether it succeeded; the result is only logged,
        // and a failed commit leaves the earlier stored value in place.
        final boolean commitSuccess = editor.commit();
        Log.i(TAG, String.format("Persistence of previous HTT state was %s successful.", commitSuccess ? "" : "NOT"));
    }
}
