/*
 * Single entry point for reading and writing TV settings through the platform settings manager.
 * The constructor binds to the manager's service, and callGet and callSet can pass their checks
 * only after onServiceConnected has loaded the capability map. Until then, or after a disconnect,
 * every request fails at once. Each call first checks the request against that setting's
 * capabilities on the caller's thread. It then either runs an OemCaller on the pool for the real
 * call or hands the failed request straight to the handler, so each request ends in exactly one
 * handleResponse.
 */
package com.amazon.tv.settings.v2.tv.oem;

import amazon.tvsettings.TvSettingsManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.display_sounds.DolbyAudioManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wrapper class containing an instance of the TvSettingsManager to provide a singular source to
 * apply changes from and give you easier access to make get or set calls to the SystemService.
 */

public final class TvSettingsWrapper {
    public final SWTServiceConnection mConn;
    public final Context mContext;
    public final TvSettingsManager mTSM;
    /**
     * Capabilities keyed by setting id, written by the connection callbacks; null means not
     * connected, which makes every callGet and callSet fail its precheck.
     */
    public HashMap<String, TvSettingsManager.SettingCaps> mCaps;
    public final ExecutorService mExecutor;
    public final DolbyAudioManager mDolbyAudioManager;

    public TvSettingsWrapper(final Context context, final DolbyAudioManager dolbyAudioManager) {
        mContext = context;
        mConn = new SWTServiceConnection();
        Log.d("TvSettingsWrapper", "TvSettingsWrapper Starting");
        mTSM = (TvSettingsManager) mContext
                .getSystemService(TvSettingsManager.SERVICE_NAME);
        final ComponentName componentName = mTSM.getServiceComponent();
        final Intent intent = new Intent();
        intent.setClassName(componentName.getPackageName(), componentName.getClassName());
        // The bind returns before the connection exists, so mCaps is still null when the
        // constructor finishes; mConn later installs the binder and loads the capabilities.
        context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        // Ten pool threads run OemCallers, so several manager calls can be in flight at once and
        // their results may reach handlers in any order.
        mExecutor = Executors.newFixedThreadPool(10);
        mDolbyAudioManager = dolbyAudioManager;
    }

    public final void callGet(final String settingId, final OemResponse request, final OemHandler handler) {
        // First set up the baseline operating items
        request.mDirection = 1;
        // Direction 1 makes OemCaller do a get; the flags are reset so a reused request keeps
        // nothing from an earlier call, with settable and supported only cleared by the checks
        // below.
        request.mSettingId = settingId;
        request.mIsSuccessful = false;
        request.mIsSettable = true;
        request.mIsSupported = true;

        // Make sure we have handles to the TvManager and it's Setting Capabilities
        if (mCaps != null) {
            // We have all our base connections in place and have the TvSettingsManager and we
            // want to get the setting
            // So first lets get the setting information for this category and test things
            final TvSettingsManager.SettingCaps caps;
            // A missing entry means this TV lacks the setting, which is reported as unsupported
            // and unsettable rather than as an error.
            caps = mCaps.get(settingId);
            // If the request subclass and caps class disagree, for example an IntResponse against
            // enum caps, mIsSuccessful stays false while mIsSupported stays true, which separates
            // a type mismatch from an unsupported setting.
            if (caps != null) {
                // The setting (for this TV) was successfully found in the Caps.
                // Now we need to type assert the request
                if (request instanceof IntResponse) {
                    // We expect base Caps to be an instance of Int
                    if (caps instanceof TvSettingsManager.IntSettingCaps) {
                        final IntResponse tmp = (IntResponse) request;
                        final TvSettingsManager.IntSettingCaps tmp2 =
                                (TvSettingsManager.IntSettingCaps) caps;
                        // Range and step come from the capabilities, not from the get itself; for
                        // caps with min 0, max 100 and step 5, the response holds exactly those
                        // numbers before OemCaller fills mValue.
                        tmp.mMin = tmp2.mMin;
                        tmp.mMax = tmp2.mMax;
                        tmp.mStep = tmp2.mStep;
                        // We need to tell back that it was successful
                        request.mIsSuccessful = true;
                        // A read-only setting still passes the get precheck; only mIsSettable is
                        // cleared.
                        if (!caps.mSettable) {
                            Log.d("TvSettingsWrapper", "Setting " + request.mSettingId +
                                    " is not settable (Not an error)");
                            request.mIsSettable = false;
                        }
                    } else {
                        // We didn't expect Int and it was some other Caps class
                        Log.e("TvSettingsWrapper", "Setting " + request.mSettingId +
                                " requested as int but is actually " + caps.getClass());
                    }
                } else if (request instanceof EnumResponse) {
                    // We expect base Caps to be an instance of Enum
                    if (caps instanceof TvSettingsManager.EnumSettingCaps) {
                        final EnumResponse tmp = (EnumResponse) request;
                        final TvSettingsManager.EnumSettingCaps tmp2 =
                                (TvSettingsManager.EnumSettingCaps) caps;
                        // We need to tell back that it was successful
                        request.mIsSuccessful = true;
                        if (!caps.mSettable) {
                            Log.d("TvSettingsWrapper", "Setting " + request.mSettingId +
                                    " is not settable (Not an error)");
                            request.mIsSettable = false;
                        }
                    } else {
                        // We didn't expect Enum and it was some other Caps class
                        Log.e("TvSettingsWrapper", "Setting " + request.mSettingId
                                + " requested as enum but is actually " + caps.getClass());
                    }
                } else {
                    // Other request types are not checked against the Caps class
                    request.mIsSuccessful = true;
                    if (!caps.mSettable) {
                        Log.d("TvSettingsWrapper", "Setting " + request.mSettingId +
                                " is not settable (Not an error)");
                        request.mIsSettable = false;
                    }
                }
            } else {
                request.mIsSettable = false;
                request.mIsSupported = false;
                Log.d("TvSettingsWrapper", "Setting " + request.mSettingId +
                        " is not supported (Not an error)");
            }
        } else {
            // TvSettingsWrapper is not connected to the TvService yet
            Log.e("TvSettingsWrapper", "TvManager service connection is down or not yet "
                    + "initialized");
        }

        // Here mIsSuccessful only means the precheck passed, and OemCaller overwrites it with the
        // real outcome; on failure the handler runs synchronously on this thread, not through its
        // message queue.
        if (request.mIsSuccessful) {
            request.mIsSupported = true;
            // We need to create an Async request and return
            final OemCaller caller = new OemCaller(this, request, handler);
            mExecutor.execute(caller);
        } else {
            // The setting was unsupported or mistyped, so the unsuccessful response goes
            // straight to the handler
            handler.handleResponse(request);
        }
    }

    public final void callSet(final String settingId, final OemResponse request, final OemHandler handler) {
        // Prep the baseline requests
        request.mDirection = 2;
        // Direction 2 marks a set; the caller must already have put the new value in mObject,
        // since both isValid and OemCaller read it from there.
        request.mSettingId = settingId;
        request.mIsSuccessful = false;
        request.mIsSettable = true;
        request.mIsSupported = true;

        // First we make sure the TvManager and Caps are ready
        if (mCaps == null) {
            // Called before the SW connection completed
            Log.e("TvSettingsWrapper", "TvManager service connection is down or not yet " +
                    "initialized");
        } else {
            // We'll continue with the call
            // First get the setting information
            final TvSettingsManager.SettingCaps caps = mCaps.get(settingId);
            if (caps != null) {
                if (caps.mSettable) {
                    // The value is checked against the caps before any pool thread is used, so a
                    // value that isValid rejects never reaches setSetting.
                    request.mIsSuccessful = caps.isValid(request.mObject);
                    if (!request.mIsSuccessful) {
                        // Invalid MValue
                        Log.e("TvSettingsWrapper", "Tried to SET " + request.mSettingId
                                + " with invalid MValue " + request.mObject);
                    }
                } else {
                    // Setting is not settable
                    request.mIsSettable = false;
                    Log.e("TvSettingsWrapper", "Tried to SET unsettable setting "
                            + request.mSettingId);
                }
            } else {
                // setting was not supported
                request.mIsSupported = false;
                Log.e("TvSettingsWrapper", "Tried to SET unsupported setting "
                        + request.mSettingId);
            }
        }

        if (request.mIsSuccessful) {
            // We need to create an Async request and return
            final OemCaller caller = new OemCaller(this, request, handler);
            mExecutor.execute(caller);
        } else {
            // We got a bad response because either it wasn't supported, corrupt or otherwise
            Log.e("TvSettingsWrapper", "Error tried to SET " + settingId +
                    " incorrectly settable=" + request.mIsSettable + " supported=" +
                    request.mIsSupported);
            // This delivery is synchronous, so the handler may run before callSet returns.
            handler.handleResponse(request);
        }
    }

    public final class SWTServiceConnection implements ServiceConnection {
        SWTServiceConnection() {
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            Log.d("TvSettingsWrapper", "service connection onServiceConnected");
            // The binder must be installed before capabilities are fetched, and mCaps must be set
            // before the audio-mixing get below, or that get would fail its precheck.
            mTSM.setServiceObject(service);
            mCaps = mTSM.getSettingCapabilities();
            if (mDolbyAudioManager != null) {
                mDolbyAudioManager.getCurrentAudioOutput();
                // Request the current audio mixing state
                DolbyAudioManager dam = mDolbyAudioManager;
                // The audio-mixing get goes through the audio manager's own wrapper reference,
                // which need not be this instance; if that reference is null, the query is
                // skipped.
                TvSettingsWrapper tvm = dam.mTvSettingsWrapper;
                if (tvm != null) {
                    final String audioMixing = TvSettingsManager.SettingsRegistry.
                            AUDIO_MIXING_ENABLED.mSettingId;
                    final OemResponse curState = new BoolResponse();
                    tvm.callGet(audioMixing, curState, new DolbyAudioManager.AudioMixingHandler(dam));
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            Log.d("TvSettingsWrapper", "service connection onServiceDisconnected");
            // Clearing both makes every later callGet or callSet fail its precheck until
            // onServiceConnected runs again.
            mTSM.setServiceObject(null);
            mCaps = null;
        }
    }

    /**
     * The boxed value in mObject is what isValid checks and setSetting receives, while mValue only
     * mirrors it for the handler.
     */
    public final void setEnum(final String settingId, final int value , final OemHandler handler) {
        final EnumResponse response = new EnumResponse();
        response.mObject = new Integer(value);
        response.mValue = value;
        callSet(settingId, response, handler);
    }
}
