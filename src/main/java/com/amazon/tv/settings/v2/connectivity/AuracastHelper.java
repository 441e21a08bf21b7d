/*
 * Runs a single shared Auracast broadcast controller that starts, stops and restarts a stream
 * through AuracastManager and reports each stream event to the registered app callback. The remote
 * service callback registers the stream and assistant callbacks once the service connects, and
 * every manager call is skipped with an error log unless a manager exists and the service is
 * connected. Changes to the code, hearing aid compatibility or sampling frequency set an
 * in-progress flag and stop the stream; onAuracastStopped then restarts it with new settings, and
 * onAuracastStarted clears the flags. Removing a source waits for a removal callback from each
 * device in the target's CSIS group, or for a 2 s timer, before the deferred disconnect or unpair
 * runs.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.auracastmanager.AuracastAssistantCallback;
import com.amazon.auracastmanager.AuracastEventCallback;
import com.amazon.auracastmanager.AuracastManager;
import com.amazon.auracastmanager.LeAuracastData;
import com.amazon.auracastmanager.RemoteServiceStatusCallback;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.Auracast.SamplingFrequencyManager;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.BluetoothUtils;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AuracastHelper {
    public static final String TAG = Utils.getSafeTag("AuracastHelper");
    /**
     * Set by the first caller of getAuracastHelperInstance and shared by all static helpers;
     * contexts passed by later callers are ignored.
     */
    public static Context mContext;
    public static AuracastHelper mInstance = null;
    public static SecureSettingsHelper mSecureSettingsHelper;
    public AuracastManager mAuracastManager;
    public IAuracastAppCallback mAppCallback = null;
    /**
     * Keyed by address; removeSource and stopCurrentAuracastAndDisconnect search it for members of
     * a CSIS group, while getDevice looks only in mPairedMainDeviceMap.
     */
    public final HashMap mPairedAllDeviceMap = new HashMap();
    public Map<String, IDevice> mPairedMainDeviceMap = new HashMap<>();
    /**
     * Addresses still waiting for a removal callback during removeSource; removal is complete when
     * it empties.
     */
    public CopyOnWriteArrayList mRemoveDeviceList = null;
    /**
     * Addresses whose disconnect or unpair is deferred until the pending removals finish; also
     * blocks a second removeSource for the same address.
     */
    public CopyOnWriteArrayList mDisconnectingDeviceList = null;
    /**
     * Addresses to keep connected when the stream is stopped by stopCurrentAuracastAndDisconnect;
     * onAuracastStopped disconnects the other audio devices and then clears it.
     */
    public CopyOnWriteArrayList mCurrentConnectedDeviceList = null;
    /**
     * True after a start event, false after a stop event; also false when the service connects but
     * no stream data can be read.
     */
    public boolean mAuracastState;
    /**
     * Last stream data reported by the manager; its id is used to stop the stream and its name,
     * code and quality are reused on restarts.
     */
    public LeAuracastData mAuracastData = null;
    public String newAuracastCode = null;
    public boolean newHearingAidCompatibility = false;
    /**
     * Each flag marks a stop that is part of a restart, so onAuracastStopped keeps devices
     * connected and starts the stream again; onAuracastStarted resets all three.
     */
    public final AtomicBoolean isModifyAuracastCodeInProgress = new AtomicBoolean(false);
    public final AtomicBoolean isModifyCompatibilityInProgress = new AtomicBoolean(false);
    public final AtomicBoolean isModifySamplingFrequencyInProgress = new AtomicBoolean(false);
    public boolean mRemoveSourceInProgress = false;
    public boolean mStopAuracastFromDeviceConnectionInProgress = false;
    public IConnectivityManager mConnectivityManager;
    public Timer mRemoveSourceTimer;
    public boolean isCallbackRegistered;
    /**
     * Static and updated only by the remote service callback; every manager call is gated on it.
     */
    public static boolean mIsServiceConnected = false;
    /**
     * Action passed to the last removeSource that began a wait; 460 makes the deferred step a
     * disconnect, any other value an unpair.
     */
    public int mAction = 0;

    public final RemoteServiceStatusCallback mRemoteServiceCallback = new RemoteServiceStatusCallback(){
        // Registration happens only on connect, and the stream state and data are read right
        // after, so the cached values match the service at that moment; a disconnect drops the
        // registrations and the app callback.
        @Override
        public final void onRemoteServiceConnected(boolean isConnected) {
            Log.i(TAG, "onRemoteServiceConnected isConnected = " + isConnected);
            mIsServiceConnected = isConnected;
            if (isConnected) {
                mAuracastManager.registerAuracastAssistantCallback(mAuracastAssistantCallback);
                mAuracastManager.registerAuracastEventCallback(mAuracastCallback);
                mAuracastState = isAuracastStreaming();
                Log.i(TAG, "getCurrentAuracastData");
                if (mAuracastManager != null && mIsServiceConnected) {
                    mAuracastData = mAuracastManager.getCurrentAuracastData();
                } else {
                    Log.e(TAG, "AuracastManager is not initialized");
                    mAuracastData = null;
                }
                Log.i(TAG, "getCurrentAuracastData: current data : state:" + mAuracastState + " Data:" + mAuracastData);
                // A stream reported as running but with no readable data is treated as stopped.
                if (mAuracastData == null) mAuracastState = false;
                isCallbackRegistered = true;
            } else {
                unregisterAuracastEventCallback();
            }
        }
    };

    public final AuracastEventCallback mAuracastCallback = new AuracastEventCallback(){

        // The app notification and the flag resets run on the main looper, after the new data and
        // state have been stored on the calling thread.
        @Override
        public final void onAuracastStarted(final int reason, LeAuracastData data) {
            Log.i(TAG, "onAuracastStarted Id : " + data);
            mAuracastData = data;
            mAuracastState = true;
            final Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable()
            {
                @Override 
                public final void run() 
                {
                    mAppCallback.onAuracastDataChanged(IAuracastAppCallback.AuracastEvent.AURACAST_STARTED, mAuracastData, reason);
                    // Clearing these ends any restart cycle, so the next stop event is handled as
                    // a plain stop.
                    if (isModifyAuracastCodeInProgress.get()) {
                        isModifyAuracastCodeInProgress.set(false);
                    }
                    if (isModifyCompatibilityInProgress.get()) {
                        isModifyCompatibilityInProgress.set(false);
                    }
                    if (isModifySamplingFrequencyInProgress.get()) {
                        isModifySamplingFrequencyInProgress.set(false);
                    }
                }
           });
        }

        @Override
        public final void onAuracastStartFailed(int reason) {
            Log.i(TAG,"onAuracastStartFailed reason : " + reason);
            mAppCallback.onAuracastDataChanged(IAuracastAppCallback.AuracastEvent.AURACAST_START_FAILED, mAuracastData, reason);
        }

        // Unless a restart is pending, stopping disconnects connected audio devices; each pending
        // modification then starts a new stream before the app is told of the stop.
        @Override
        public final void onAuracastStopped(int reason, LeAuracastData data) {
            Log.i(TAG,"onAuracastStopped reason : " + reason + " auracast data" + data);
            // With no cached data the event only caches the reported data and returns, with no
            // disconnects, no restart and no app notification.
            if (mAuracastData == null) {
                mAuracastData = data;
                return;
            }
            // A stop caused by a modification is part of a restart, so connected devices stay
            // connected.
            if(!(isModifyAuracastCodeInProgress.get()) && !(isModifyCompatibilityInProgress.get()) && !(isModifySamplingFrequencyInProgress.get())) {
                ArrayList connectedAudioDeviceList = getConnectedAudioDeviceList();
                // When the stop came from stopCurrentAuracastAndDisconnect and addresses were
                // recorded, only audio devices outside that set are disconnected; otherwise every
                // connected audio device is.
                if (mStopAuracastFromDeviceConnectionInProgress && !mCurrentConnectedDeviceList.isEmpty()) {
                    Iterator it = connectedAudioDeviceList.iterator();
                    while (it.hasNext()) {
                        IDevice device = (IDevice)it.next();
                        if (!mCurrentConnectedDeviceList.contains(device.getAddress())) {
                            mConnectivityManager.disconnectDevice(device);
                        }
                    }
                    mStopAuracastFromDeviceConnectionInProgress = false;
                    mCurrentConnectedDeviceList.clear();
                } else {
                    Iterator it = connectedAudioDeviceList.iterator();
                    while (it.hasNext()) {
                        IDevice device = (IDevice)it.next();
                        mConnectivityManager.disconnectDevice(device);
                    }
                }
            }
            mAuracastState = false;
            if (isModifyAuracastCodeInProgress.get()) {
                Log.i(TAG,"onAuracastStopped modify auracast code is in progress");
                // A null code means the stream is restarted unencrypted
                mSecureSettingsHelper.putInt(newAuracastCode == null ? 0 : 1, "encrypt_auracast_setting");
                if (newAuracastCode != null) {
                    Settings.Secure.putString(mSecureSettingsHelper.mContext.getContentResolver(), "auracast_code_setting", newAuracastCode);
                }
                // The name and audio quality come from the cached data; the encryption flag
                // follows whether a new code was given.
                LeAuracastData modifiedAuracastData = new LeAuracastData(mAuracastData.getAuracastName(), newAuracastCode, mAuracastData.getAudioQuality(), newAuracastCode != null);
                Log.i(TAG, "startAuracast");
                if (mAuracastManager != null && mIsServiceConnected) {
                    mAuracastManager.startAuracast(modifiedAuracastData);
                } else {
                    Log.e(TAG, "AuracastManager is not initialized");
                }
            } 
            if (isModifyCompatibilityInProgress.get()) {
                Log.i(TAG,"onAuracastStopped audio quality is in progress");
                // The new setting is stored before the quality is computed, so
                // isHearingAidCompatibilityEnabled reads it: turning compatibility on gives
                // quality 0, turning it off on a 5 GHz link gives 1.
                new GlobalSettingsHelper(mContext).putInt(newHearingAidCompatibility ? 1 : 0, "hearing_aid_setting");
                int newAudioQuality = !is24GHzWifi() && !isHearingAidCompatibilityEnabled() ? 1 : 0;
                LeAuracastData data2 = new LeAuracastData(mAuracastData.getAuracastName(), mAuracastData.getAuracastCode(), newAudioQuality, mAuracastData.isStreamEncrypted());
                Log.i(TAG, "startAuracast");
                if (mAuracastManager != null && mIsServiceConnected) {
                    mAuracastManager.startAuracast(data2);
                } else {
                    Log.e(TAG, "AuracastManager is not initialized");
                }
            }
            if(isModifySamplingFrequencyInProgress.get())
            {
                Log.i(TAG, "onAuracastStopped sampling frequency modification is in progress, restarting");
                // Rebuilds the stream data from stored settings, applying the effective sampling
                // frequency first.
                startAuracast();
            }
            mAppCallback.onAuracastDataChanged(IAuracastAppCallback.AuracastEvent.AURACAST_STOPPED, mAuracastData, reason);
        }

        @Override
        public final void onAuracastStopFailed(int reason) {
            Log.i(TAG,"onAuracastStopFailed reason : " + reason);
            mAppCallback.onAuracastDataChanged(IAuracastAppCallback.AuracastEvent.AURACAST_STOP_FAILED, mAuracastData, reason);
        }

        // Both an update and a failed update replace the cached data with what the manager
        // reports.
        @Override
        public final void onAuracastUpdated(int reason, LeAuracastData data) {
            Log.i(TAG,"onAuracastUpdated reason : " + reason + "auracast data" + data);
            mAuracastData = data;
            mAppCallback.onAuracastDataChanged(IAuracastAppCallback.AuracastEvent.AURACAST_UPDATED, data, reason);
        }

        @Override
        public final void onAuracastUpdateFailed(int reason, LeAuracastData data) {
            Log.i(TAG,"onAuracastUpdateFailed reason : " + reason + "auracast data" + data);
            mAuracastData = data;
            mAppCallback.onAuracastDataChanged(IAuracastAppCallback.AuracastEvent.AURACAST_UPDATE_FAILED, data, reason);
        }

    };

    public final AuracastAssistantCallback mAuracastAssistantCallback = new AuracastAssistantCallback(){
        // Only removal events feed handleOnSourceRemoved; a failed removal counts the same as a
        // success so the pending wait still completes.
        @Override
        public final void onAuracastAdded(String deviceMacAddr, int sourceId, int reason) {
            Log.i(TAG, "onAuracastAdded Id : " + deviceMacAddr);
        }

        @Override
        public final void onAuracastAddFailed(String deviceMacAddr, int sourceId, int reason) {
            Log.e(TAG, "onAuracastAddFailed Id : " + deviceMacAddr);
        }

        @Override
        public final void onAuracastModified(String deviceMacAddr, int sourceId, int reason) {
            Log.i(TAG, "onAuracasModified Id : " + deviceMacAddr);
        }

        @Override
        public final void onAuracastModifyFailed(String deviceMacAddr, int sourceId, int reason) {
            Log.e(TAG, "onAuracastModifyFailed Id : " + deviceMacAddr);
        }

        @Override
        public final void onAuracastRemoved(String deviceMacAddr, int sourceId, int reason) {
            Log.i(TAG, "onAuracastRemoved Id : " + deviceMacAddr);
            handleOnSourceRemoved(deviceMacAddr, false);
        }

        @Override
        public final void onAuracastRemoveFailed(String deviceMacAddr, int sourceId, int reason) {
            Log.e(TAG, "onAuracastRemoveFailed Id : " + deviceMacAddr);
            handleOnSourceRemoved(deviceMacAddr, false);
        }
    };

    /**
     * Synchronized so only one instance is built; the context is stored before init because init
     * reads the static field.
     */
    public static synchronized AuracastHelper getAuracastHelperInstance(final Context iContext)
    {
        Log.i(TAG,"getAuracastHelperInstance");
        if(mInstance == null)
        {
            Log.i(TAG,"mInstance was null");
            mInstance = new AuracastHelper();
            mContext = iContext;
            mInstance.init();
        }
        return mInstance;
    }

    /**
     * Copy-on-write lists, so iteration over them sees a snapshot unaffected by adds or removes
     * made during the loop.
     */
    public AuracastHelper() {
        mRemoveDeviceList = new CopyOnWriteArrayList();
        mDisconnectingDeviceList = new CopyOnWriteArrayList();
        mCurrentConnectedDeviceList = new CopyOnWriteArrayList();
    }

    public final void init() {
        // Without Auracast support neither the manager nor the secure settings helper is created,
        // and the manager-gated methods only log.
        if (!BluetoothUtils.isAuracastSupported(mContext)) return;
        try {
            mAuracastManager = new AuracastManager(mContext, mRemoteServiceCallback);
        } catch (Exception e) {
            // A construction failure leaves the manager null, handled the same as no support.
            Log.w(TAG, "Failed to initialize AuracastManager: " + e.getMessage());
            mAuracastManager = null;
        }
        mSecureSettingsHelper = new SecureSettingsHelper(mContext);
    }

    /**
     * Reports false rather than failing when the manager is missing or the service is
     * disconnected.
     */
    public final boolean isAuracastStreaming() {
        Log.i(TAG,"isAuracastStreaming");
        if (mAuracastManager != null && mIsServiceConnected) 
        {
            return mAuracastManager.isAuracastStreaming();
        } else {
            Log.e(TAG, "AuracastManager is not initialized");
            return false;
        }
    }

    public final boolean isAutoJoinEnabled(final String devMacAddr) {
        Log.i(TAG,"isAutoJoinEnabled");
        if (mAuracastManager != null && mIsServiceConnected) 
        {
            return mAuracastManager.isAutoJoinEnabled(devMacAddr);
        } else {
            Log.e(TAG, "AuracastManager is not initialized");
            return false;
        }
    }

    /**
     * Looks only in mPairedMainDeviceMap; an unknown address logs a warning and yields null.
     */
    public final IDevice getDevice(final String deviceMacAddr) {
        if (mPairedMainDeviceMap.containsKey(deviceMacAddr)) {
            return mPairedMainDeviceMap.get(deviceMacAddr);
        } else {
            String msg = "Device not found " + deviceMacAddr;
            Log.w(TAG, msg);
            return null;
        }
    }

    public final boolean isDeviceConnected(final String deviceMACAddress) {
        IDevice device = getDevice(deviceMACAddress);
        // An unknown address counts as not connected.
        return device == null ? false : device.isDeviceOnline();
    }

    /**
     * Fires 2 s after a removal request and ends the wait as a timeout, so the deferred step runs
     * even if some callbacks never arrive.
     */
    public final class RemoveSourceTimerTask extends TimerTask {
        @Override
        public final void run() {
            Log.d(TAG, "RemoveSourceTimerTask timeout !");
            if (mRemoveSourceTimer != null) {
                mRemoveSourceTimer.cancel();
                mRemoveSourceTimer = null;
            }
            handleOnSourceRemoved(null, true);
        }
    }

    /**
     * Synchronized with removeSource so the pending list, timer and in-progress flag change
     * together; calls with no wait in progress are ignored.
     */
    public final synchronized void handleOnSourceRemoved(String deviceMacAddr, boolean isTimedOut) {
        if (mRemoveSourceInProgress) {
            // A timeout drops all still-pending addresses; a callback removes just its own
            // address, and an address not in the list changes nothing.
            if (isTimedOut) {
                mRemoveDeviceList.clear();
            } else if (mRemoveDeviceList.contains(deviceMacAddr)) {
                mRemoveDeviceList.remove(deviceMacAddr);
            }
            // Once nothing is pending the timer is cancelled, each deferred address is
            // disconnected or unpaired according to mAction, and the wait state is reset.
            if (mRemoveDeviceList.isEmpty()) {
                if (mRemoveSourceTimer != null) {
                    mRemoveSourceTimer.cancel();
                    mRemoveSourceTimer = null;
                }
                if (mConnectivityManager != null) {
                    Iterator it = mDisconnectingDeviceList.iterator();

                    while(it.hasNext()) {
                        String address = (String)it.next();
                        if (mAction == 460) {
                            mConnectivityManager.disconnectDevice(getDevice(address));
                        } else {
                            mConnectivityManager.unpairDevice(getDevice(address));
                        }
                    }
                }

                mRemoveSourceInProgress = false;
                mDisconnectingDeviceList.clear();
            }

        }
    }

    /**
     * Collects every device in the target's CSIS group as pending, sends the removal request and
     * starts the 2 s timer; the deferred step then runs in handleOnSourceRemoved.
     */
    public final synchronized void removeSource(final int action, final String devMacAddr) {
        Log.d(TAG, "removeSource for device" + devMacAddr);
        // A second request for an address already waiting is ignored.
        if(mDisconnectingDeviceList.contains(devMacAddr)) {
            Log.d(TAG, "removeSource Disconnection for " + devMacAddr + "is already in progress!");
            return;
        }
        // With action 300 and an offline device, the device is dropped from the group and unpaired
        // at once, with no wait or timer.
        if (action == 300 && !getDevice(devMacAddr).isDeviceOnline()) {
            mAuracastManager.removeFromAuracastGroup(devMacAddr);
            mConnectivityManager.unpairDevice(getDevice(devMacAddr));
            return;
        }
        Iterator it = mPairedAllDeviceMap.entrySet().iterator();

        // The inner loop skips entries whose group id differs from the target's; each match is
        // added as pending, and the request is sent when the iterator ends. Example: if the target
        // and its partner both have group id 7, both addresses must report removal before the
        // deferred step runs.
        while(true) {
            Map.Entry item;
            do {
                if (!it.hasNext()) {
                    mRemoveSourceInProgress = true;
                    mAction = action;
                    mDisconnectingDeviceList.add(devMacAddr);
                    if (mAuracastManager != null && mIsServiceConnected) {
                        boolean removeSourceResult = false;
                        // Action 300 removes the device from the group instead of removing its
                        // source, and that request always counts as sent.
                        if (action == 300) {
                            mAuracastManager.removeFromAuracastGroup(devMacAddr);
                            removeSourceResult = true;
                        } else {
                            removeSourceResult = mAuracastManager.removeSource(devMacAddr);
                        }
                        if (removeSourceResult) {
                            // A timer from an earlier wait is cancelled so only one timeout is
                            // scheduled.
                            if(mRemoveSourceTimer != null) {
                                mRemoveSourceTimer.cancel();
                            }
                            mRemoveSourceTimer = new Timer();
                            mRemoveSourceTimer.schedule(new RemoveSourceTimerTask(), 2000L);
                        } else {
                            // A rejected request is handled as an immediate timeout, so the
                            // deferred step runs without waiting.
                            handleOnSourceRemoved((String)null, true);
                        }
                    } else {
                        Log.e(TAG, "AuracastManager is not initialized");
                        // Without a connected manager the deferred step also runs at once.
                        handleOnSourceRemoved((String)null, true);
                    }
                    return;
                }

                item = (Map.Entry)it.next();
            } while(((IDevice)item.getValue()).getCsisGroupId() != getDevice(devMacAddr).getCsisGroupId());

            mRemoveDeviceList.add(((IDevice)item.getValue()).getAddress());
        }
    }

    /**
     * Returns the online devices from mPairedMainDeviceMap whose category is one of the four audio
     * categories; the list is empty when none match.
     */
    public final ArrayList getConnectedAudioDeviceList() {
        ArrayList connectedList = new ArrayList();
       
        List<IDevice.DeviceCategory> audioDeviceCategories = 
                Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
                IDevice.DeviceCategory.AURACAST,
                IDevice.DeviceCategory.AUDIO,
                IDevice.DeviceCategory.HEARING_AID,
                IDevice.DeviceCategory.AURACAST_HEARING_AID
        )));
        Iterator mapIterator = mPairedMainDeviceMap.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry mapItem = (Map.Entry)mapIterator.next();
            if (((IDevice)mapItem.getValue()).isDeviceOnline() && audioDeviceCategories.contains(((IDevice)mapItem.getValue()).getDeviceCategory())) {
                connectedList.add((IDevice)mapItem.getValue());
            }
        }
        return connectedList;
    }

    /**
     * Builds the stream data from stored settings and starts it; the sampling frequency is set
     * first, even when no stream can be started.
     */
    public final void startAuracast() {
        LeAuracastData data;
        Log.i(TAG,"startAuracast");
        SamplingFrequencyManager.getInstance(mContext).setEffectiveFrequency();
        // Quality 1 only on a non-2.4 GHz link with hearing aid compatibility off: a frequency of
        // 5180 with the setting 0 gives 1, a frequency of 2437 gives 0.
        int iAudioQuality = (is24GHzWifi() || isHearingAidCompatibilityEnabled()) ? 0 : 1;
        if (mAuracastManager != null && mIsServiceConnected) 
        {
            // Name precedence is the secure stream name setting, then the global device name, then
            // a fixed default.
            String newDeviceName = Settings.Global.getString(mContext.getContentResolver(), "device_name");
            String auracastName = mSecureSettingsHelper.getString("auracast_name_setting");
            if (auracastName != null) {
                newDeviceName = auracastName;
            } else if (newDeviceName == null) {
                newDeviceName = "Fire TV";
            }
            // A generated code replaces a missing settings helper or a missing stored code.
            String newAuracastCode = null == mSecureSettingsHelper ? 
                Utils.getNewAuracastCode() : 
                mSecureSettingsHelper.getString("auracast_code_setting");
            if (newAuracastCode == null) {
                newAuracastCode = Utils.getNewAuracastCode();
            }
            // A missing encryption setting leaves the default of 1, so the stream is encrypted
            // unless the setting holds another value.
            int useNewCodeDefault = 1;
            boolean isStreamEncrypted = false;
            try
            {
                useNewCodeDefault = mSecureSettingsHelper.getInt("encrypt_auracast_setting");
            }
            catch(Settings.SettingNotFoundException e)
            {
                
            }
            isStreamEncrypted = (useNewCodeDefault == 1);
            data = new LeAuracastData(newDeviceName, newAuracastCode, iAudioQuality, isStreamEncrypted);
            mAuracastManager.startAuracast(data);
        } else {
            Log.e(TAG, "AuracastManager is not initialized");
        }

    }

    /**
     * Records which devices to keep and stops the stream; onAuracastStopped later disconnects the
     * other audio devices. Nothing happens without cached data or when the stream is not running.
     */
    public final void stopCurrentAuracastAndDisconnect(IDevice device) {
        if (mAuracastData == null) return;
        if (isAuracastStreaming()) {
            mStopAuracastFromDeviceConnectionInProgress = true;
            // Group id 0 keeps only the given device; otherwise every paired device sharing its
            // group id is kept.
            if (device.getCsisGroupId() == 0L || mPairedAllDeviceMap == null) {
                mCurrentConnectedDeviceList.add(device.getAddress());
            } else {
                Iterator it = mPairedAllDeviceMap.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry mapItem = (Map.Entry)it.next();
                    if (((IDevice)mapItem.getValue()).getCsisGroupId() == device.getCsisGroupId()) mCurrentConnectedDeviceList.add(((IDevice)mapItem.getValue()).getAddress());
                }
            }
            int auracastId = mAuracastData.getAuracastId();
            Log.i(TAG, "stopAuracast");
            if (mAuracastManager != null && mIsServiceConnected) 
            {
                mAuracastManager.stopAuracast(auracastId);
            } else {
                Log.e(TAG, "AuracastManager is not initialized");
            }
        }
    }

    /**
     * Returns true once the stop is requested, not when it finishes; completion arrives through
     * onAuracastStopped.
     */
    public final boolean stopAuracastWhenModifyIsInProgress(int auracastId) {
        Log.i(TAG, "stopAuracastWhenModifyIsInProgress");
        if (mAuracastManager != null && mIsServiceConnected) 
        {
            mAuracastManager.stopAuracastWhenModifyIsInProgress(auracastId);
            return true;
        } else {
            Log.e(TAG, "AuracastManager is not initialized");
        }
        return false;
    }

    /**
     * Enabling adds the device to the Auracast group and disabling removes it; both only log when
     * the manager is unavailable.
     */
    public final void autoJoinAuracast(IDevice iDevice, boolean enable) {
        if (enable) 
        {
            String devMacAddr = iDevice.getAddress();
            Log.i(TAG,"addToAuracastGroup");
            if (mAuracastManager != null && mIsServiceConnected) 
            {
                mAuracastManager.addToAuracastGroup(devMacAddr);
            } else {
                Log.e(TAG, "AuracastManager is not initialized");
            }
        } else {
            String devMacAddr = iDevice.getAddress();
            Log.i(TAG,"removeFromAuracastGroup");
            if (mAuracastManager != null && mIsServiceConnected) 
            {
                mAuracastManager.removeFromAuracastGroup(devMacAddr);
            } else {
                Log.e(TAG, "AuracastManager is not initialized");
            }
        }
    }

    /** Returns whether the stream is restarted with the new code. */
    public final boolean modifyAuracastCode(final String iAuracastCode) {
        // The result is that of the stop request: false when no stream data is cached, a code
        // change is already pending, or the manager cannot be reached. The new code is applied and
        // the stream restarted in onAuracastStopped.
        String msg = "ModifyAuracastCode";
        Log.i(TAG, msg);
        if (mAuracastData == null) Log.e(TAG, "ModifyAuracastCode mAuracastData is null");
        else {
            if(isModifyAuracastCodeInProgress.get()) {
                Log.e(TAG, "ModifyAuracastCode modification is already in progress");
            } else {
                isModifyAuracastCodeInProgress.set(true);
                newAuracastCode = iAuracastCode;
                return stopAuracastWhenModifyIsInProgress(mAuracastData.getAuracastId());
            }
        }
        return false;
    }

    public final void unregisterAuracastEventCallback() {
        Log.i(TAG, "unregisterAuracastEventCallback");
        // The guard makes repeated calls do nothing; the app callback is cleared along with the
        // registrations.
        if(isCallbackRegistered) {
            isCallbackRegistered = false;
            mAppCallback = null;
            if (mAuracastManager != null) {
                mAuracastManager.unregisterAuracastAssistantCallback();
                mAuracastManager.unregisterAuracastEventCallback();
            } else Log.e(TAG, "AuracastManager is not initialized");
        }
    }

    public static boolean is24GHzWifi() {
        int freq = ((AmazonWifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getFrequency();
        // Only frequencies strictly between 2400 and 2500 count, so 2437 is 2.4 GHz and 5180 is
        // not.
        return freq > 2400 && freq < 2500;
    }

    public static boolean isDeviceAuracastCompatible(IDevice device) {
        // Plain audio and hearing aid categories are not Auracast compatible; only the two
        // Auracast categories are.
        return device.getDeviceCategory() == IDevice.DeviceCategory.AURACAST || device.getDeviceCategory() == IDevice.DeviceCategory.AURACAST_HEARING_AID;
    }

    /**
     * Uses the same four categories as getConnectedAudioDeviceList.
     */
    public static boolean isAudioDevice(IDevice device) {
        List<IDevice.DeviceCategory> categories = 
                Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
                      IDevice.DeviceCategory.AURACAST,
                      IDevice.DeviceCategory.AUDIO,
                      IDevice.DeviceCategory.HEARING_AID,
                      IDevice.DeviceCategory.AURACAST_HEARING_AID
            )));
        return categories.contains(device.getDeviceCategory());
    }

    public static boolean isHearingAidCompatibilityEnabled() {
        // A missing setting reads as 0, so compatibility is off; any positive value turns it on.
        return (new GlobalSettingsHelper(mContext)).getInt(0, "hearing_aid_setting") > 0;
    }
}
