/*
 * Holds the connections needed for surround sound settings. The constructor binds the settings
 * core service, fetches the shared HDMI manager wrapper, and binds a HomeAudioManager. The core
 * service interface arrives asynchronously, so mSettingsCoreService stays null until
 * onServiceConnected runs. The nested enum maps each surround sound setting value to the HDMI
 * audio output device it selects.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager.AudioOutputDevice;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.tv.display_sounds.HomeAudioManager;
import com.amazon.tv.settings.v2.util.Utils;

public final class SurroundSoundHandler {
    public static final String TAG = Utils.getSafeTag("SurroundSoundHandler");

    public final Context mContext;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;
    public ServiceConnection mServiceConnection;
    public HomeAudioManager mHomeAudioManager;
    /**
     * Written only from onServiceConnected, so code that reads it right after construction may see
     * null.
     */
    public ISettingsCoreService mSettingsCoreService;

    public SurroundSoundHandler(final Context context) {
        this.mContext = context;
        mServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.i(TAG, "Connected to service");
                mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            }

            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                Log.i(TAG, "Disconnected from service");
            }
        };
        final Intent serviceIntent = Utils.createCoreServiceIntent();
        // BIND_AUTO_CREATE creates the core service if it is not running; the binding lasts until
        // it is unbound with this same connection object.
        context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(context);
        mHomeAudioManager = new HomeAudioManager(context);
        mHomeAudioManager.bindService();
    }

    /**
     * For example, the value audio_dd_stereo selects AudioOutputDevice.None, and
     * audio_dd_best_available selects Auto_HDMI.
     */
    public enum SurroundSoundSetting {
        BEST_AVAILABLE("audio_dd_best_available", AudioOutputDevice.Auto_HDMI),
        STEREO("audio_dd_stereo", AudioOutputDevice.None),
        DD_PLUS_ALWAYS("audio_dd_plus_always", AudioOutputDevice.HDMI),
        DD_ALWAYS("audio_dd_always", AudioOutputDevice.Dolby_HDMI);

        public final String value;
        public final AudioOutputDevice audioOutputDevice;

        SurroundSoundSetting(final String value, final AudioOutputDevice audioOutputDevice) {
            this.value = value;
            this.audioOutputDevice = audioOutputDevice;
        }
    }
}
