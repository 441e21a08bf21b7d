/*
 * Process-wide singleton around the system HDMI service. It registers one event listener with the
 * service and repeats that listener's events to every listener held in a concurrent map. It also
 * passes resolution reads and async apply calls straight through. commitDisplaySettings re-applies
 * the committed resolution by converting its id into a trigger id. The instance is created lazily
 * under the class lock on the first getInstance call.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.util.Log;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.android.service.hdmi.util.ResolutionInfoStruct;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class AmazonHdmiServiceManagerWrapper {
    /**
     * Lazily created shared instance, assigned only inside the synchronized getInstance.
     */
    public static AmazonHdmiServiceManagerWrapper instance;
    public final AmazonHdmiServiceManager hdmiManager;
    /**
     * Values are the listeners that receive relayed events; being concurrent, the map can be
     * iterated by the relay while other threads change it without a
     * ConcurrentModificationException.
     */
    public final ConcurrentHashMap listeners;
    /** Set once the service has confirmed the relay; listeners added later are told at once. */
    public volatile boolean mServiceListenerRegistered;

    public AmazonHdmiServiceManagerWrapper(final Context context) {
        // The looked-up manager is used without a null check, so the service must exist on the
        // device or construction fails.
        hdmiManager = (AmazonHdmiServiceManager) context.getSystemService("AmazonHdmiService");
        listeners = new ConcurrentHashMap<>();
        // Only this one relay is registered with the service; each callback walks the map's
        // current values and repeats the event to each of them.
        hdmiManager.registerHDMIResolutionEventListener(new AmazonHdmiServiceManager.OnHDMIResolutionEventListener() {
            @Override
            public final void onListenerRegistered() {
                mServiceListenerRegistered = true;
                for (final AmazonHdmiServiceManager.OnHDMIResolutionEventListener onHDMIResolutionEventListener : (Collection<AmazonHdmiServiceManager.OnHDMIResolutionEventListener>) listeners.values()) {
                    onHDMIResolutionEventListener.onListenerRegistered();
                }
            }

            @Override
            public final void onResolutionApplicationError(final String s) {
                for (final AmazonHdmiServiceManager.OnHDMIResolutionEventListener onHDMIResolutionEventListener : (Collection<AmazonHdmiServiceManager.OnHDMIResolutionEventListener>) listeners.values()) {
                    onHDMIResolutionEventListener.onResolutionApplicationError(s);
                }
            }

            @Override
            public final void onResolutionApplicationSuccess() {
                for (final AmazonHdmiServiceManager.OnHDMIResolutionEventListener onHDMIResolutionEventListener : (Collection<AmazonHdmiServiceManager.OnHDMIResolutionEventListener>) listeners.values()) {
                    onHDMIResolutionEventListener.onResolutionApplicationSuccess();
                }
            }
        });
    }

    /**
     * The context matters only for the call that creates the instance; later callers get the same
     * wrapper whatever context they pass.
     */
    public static synchronized AmazonHdmiServiceManagerWrapper getInstance(final Context context) {
        if (AmazonHdmiServiceManagerWrapper.instance == null) {
            AmazonHdmiServiceManagerWrapper.instance = new AmazonHdmiServiceManagerWrapper(context);
        }
        return AmazonHdmiServiceManagerWrapper.instance;
    }

    /**
     * Thin pass-through that returns the service's boolean unchanged.
     */
    public final boolean applyNewResolutionAsync(final int n) {
        return this.hdmiManager.applyNewResolutionAsync(n);
    }

    public final boolean commitDisplaySettings() {
        // The chain runs from the committed resolution id to the resolution enum to the trigger
        // id, and that trigger is then applied again. The log line and the return value reflect
        // only the apply call's boolean.
        final ResolutionInfoStruct committedResolution = this.getCommittedResolution();
        final boolean applyNewResolutionAsync = this.applyNewResolutionAsync(HDMIResolutionMap.giveTriggerIdForSupportedResolution(HDMIResolutionMap.giveResolutionEnum(committedResolution.getResolutionId())));
        if (applyNewResolutionAsync) {
            Log.d(AmazonHdmiServiceManagerWrapper.TAG, "Display Settings Commited Successfully");
        }
        else {
            Log.e(AmazonHdmiServiceManagerWrapper.TAG, "An Error has occurred while commiting Display Settings");
        }
        return applyNewResolutionAsync;
    }

    public final ResolutionInfoStruct getCommittedResolution() {
        return this.hdmiManager.getCommittedResolution();
    }

    public final AmazonHdmiServiceManager.AudioOutputDevice getDolbyDevice() {
        return this.hdmiManager.getDolbyDevice();
    }

    /**
     * Assigned in the static block through getSafeTag and used by the log calls in
     * commitDisplaySettings.
     */
    public static final String TAG;

    static {
        TAG = Utils.getSafeTag("AmazonHdmiServiceManagerWrapper");
    }
}
