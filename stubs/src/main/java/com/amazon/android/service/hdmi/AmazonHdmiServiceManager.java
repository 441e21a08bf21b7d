// Stand-in for com.amazon.android.service.hdmi.AmazonHdmiServiceManager (the "AmazonHdmiService" system
// service, absent here): the committed output resolution and the Dolby audio output kept in Settings.Global,
// resolution changes reported to the registered listeners on the main thread, display modes from
// DisplayManager.
package com.amazon.android.service.hdmi;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.android.service.hdmi.util.ResolutionInfoStruct;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AmazonHdmiServiceManager {
    /** Name of the system service (Context.getSystemService). */
    public static final String SERVICE_NAME = "AmazonHdmiService";
    public static final int AUDIO_STATUS_OK = 0;
    public static final int AUDIO_STATUS_ERROR = 1;
    public static final int AUDIO_STATUS_SERVER_DIED = 100;
    public static final String KEY_RESOLUTION_ID = "amazon_hdmi_resolution_id";
    public static final String KEY_AUDIO_OUTPUT = "amazon_hdmi_audio_output";
    public static final String KEY_HDCP_VERSION = "amazon_hdmi_hdcp_version";

    public enum AudioOutputDevice {
        None,
        HDMI,
        Auto_HDMI,
        Dolby_HDMI,
        TOSLINK,
        Dolby_TOSLINK,
        TOSLINK_None
    }

    /** Told how a resolution change went. */
    public interface OnHDMIResolutionEventListener {
        void onListenerRegistered();

        void onResolutionApplicationError(String reason);

        void onResolutionApplicationSuccess();
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnHDMIResolutionEventListener> mListeners = new CopyOnWriteArrayList<>();

    public AmazonHdmiServiceManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerHDMIResolutionEventListener(final OnHDMIResolutionEventListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onListenerRegistered();
            }
        });
    }

    /** The resolution ids the user may pick. */
    public int[] getUserSelectableResolutions() {
        HDMIResolutionMap.SupportedResolutionsEnum[] all = HDMIResolutionMap.SupportedResolutionsEnum.values();
        int[] ids = new int[all.length];
        for (int i = 0; i < all.length; i++) {
            ids[i] = all[i].mResolutionId;
        }
        return ids;
    }

    public ResolutionInfoStruct getCommittedResolution() {
        return new ResolutionInfoStruct(Settings.Global.getInt(mContext.getContentResolver(), KEY_RESOLUTION_ID,
                HDMIResolutionMap.SupportedResolutionsEnum.Resolution_Auto.mResolutionId));
    }

    /**
     * Starts applying the resolution of the trigger id; false when the id is no trigger. The listeners hear
     * the outcome later on the main thread.
     */
    public boolean applyNewResolutionAsync(int triggerId) {
        final HDMIResolutionMap.SupportedResolutionsEnum resolution =
                HDMIResolutionMap.giveResolutionForTriggerId(triggerId);
        if (resolution == null) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = Settings.Global.putInt(mContext.getContentResolver(), KEY_RESOLUTION_ID,
                        resolution.mResolutionId);
                for (OnHDMIResolutionEventListener l : mListeners) {
                    if (ok) {
                        l.onResolutionApplicationSuccess();
                    } else {
                        l.onResolutionApplicationError("could not store " + resolution);
                    }
                }
            }
        });
        return true;
    }

    /** The display's supported modes. */
    public Display.Mode[] getAllSupportedModes() {
        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Display display = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
        return display == null ? new Display.Mode[0] : display.getSupportedModes();
    }

    /** The HDCP version the sink negotiated (as the HDMI service numbers them); 0 when unknown. */
    public int getCurrentHdcpVersion() {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_HDCP_VERSION, 0);
    }

    public AudioOutputDevice getDolbyDevice() {
        String name = Settings.Global.getString(mContext.getContentResolver(), KEY_AUDIO_OUTPUT);
        if (name != null) {
            try {
                return AudioOutputDevice.valueOf(name);
            } catch (IllegalArgumentException e) {
                // An unknown stored name reads as the default below.
            }
        }
        return AudioOutputDevice.Auto_HDMI;
    }

    public int setDolby(AudioOutputDevice device) {
        if (device == null) {
            return AUDIO_STATUS_ERROR;
        }
        return Settings.Global.putString(mContext.getContentResolver(), KEY_AUDIO_OUTPUT, device.name())
                ? AUDIO_STATUS_OK : AUDIO_STATUS_ERROR;
    }
}
