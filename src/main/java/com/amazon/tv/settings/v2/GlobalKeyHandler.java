/*
 * Receives global button broadcasts and acts on two keys: the settings key opens the HUD activity,
 * and key code 190, on release, may start the audio pairing overlay service. Each broadcast
 * refreshes the context and multi-model flag fields before they are used. On multi-model devices a
 * secure setting can also block pairing, and in that case an error chime plays instead.
 */
package com.amazon.tv.settings.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay.AudioPairingOverlay;

public class GlobalKeyHandler extends BroadcastReceiver {
    public static final String TAG =
            com.amazon.tv.settings.v2.util.Utils.getSafeTag(GlobalKeyHandler.class.getSimpleName());
    public Context mContext;
    /**
     * Re-read on every broadcast. It decides whether the A2DP setting takes part in the pairing
     * decision.
     */
    public boolean mIsMMFireTV;
    /**
     * Updated only on the multi-model path, so it keeps its last value between broadcasts handled
     * by the same instance.
     */
    public boolean mIsA2DPDisabled = false;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Anything other than a global-button intent carrying extras and a key event is logged and
        // ignored.
        if ((intent == null) || (!Intent.ACTION_GLOBAL_BUTTON.equals(intent.getAction()))) {
            Log.e(TAG, "intent action unsupported; returning");
            return;
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "null intent extras; returning");
            return;
        }
        KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) {
            Log.e(TAG, "null key event received; returning");
            return;
        }
        mIsMMFireTV = DeviceInfo.getInstance().isMultiModelFTVDevice();
        mContext = context;
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
            Log.i(TAG, "received settings button keyevent");
            com.amazon.tv.settings.v2.util.Utils.startHudActivity(context);
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_3) {
                // audio pairing button
                Log.i(TAG, "received audio pairing button keyevent");
                Log.i(TAG, "key event is " + (keyEvent.getAction() == KeyEvent.ACTION_UP ? "" :
                        "not ") + "key up event");
                // Only the key-up event acts, so one press and release starts the overlay once.
                // Key-down is only logged.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    boolean inChildProfile = com.amazon.tv.settings.v2.util.Utils.inChildProfile(context);
                    boolean isBtSettingsActive = SettingsApplication.mIsBtSettingsActive;
                    boolean isDeviceAbleToPair = false;
                    if (!mIsMMFireTV) {
                        Log.i(TAG, "inChildMode : " + inChildProfile + ", btSettingsActive : " +
                                isBtSettingsActive);
                        // Pairing is refused in a child profile or while the Bluetooth settings
                        // screen is active.
                        isDeviceAbleToPair = (!inChildProfile) && (!isBtSettingsActive);
                    } else {
                        // parseBoolean gives false for a missing value or any value other than
                        // "true", so an unset setting leaves A2DP treated as enabled.
                        mIsA2DPDisabled = Boolean.parseBoolean(Settings.Secure.getString(mContext.
                                getContentResolver(), "isA2DPDisabled"));
                        Log.i(TAG, "inChildMode : " + inChildProfile + ", btSettingsActive : " +
                                isBtSettingsActive +
                                ", mIsA2DPDisabled : " + mIsA2DPDisabled);
                        isDeviceAbleToPair = (!inChildProfile) && (!isBtSettingsActive)
                                && !mIsA2DPDisabled;
                    }
                    if (isDeviceAbleToPair) {
                        Log.i(TAG, "Triggering audio pairing overlay");
                        Log.i(com.amazon.tv.settings.v2.util.Utils.TAG, "Starting audio pair overlay service");
                        Intent overlayIntent = new Intent(context.getApplicationContext(), AudioPairingOverlay.class)
                                .setAction("com.amazon.tv.settings.v2.bt_overlay.action.AP_BUTTON_CLICK_ACTION");
                        // From API 26 a background start has to use startForegroundService, and
                        // the service must then promptly call startForeground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(overlayIntent);
                        } else {
                            context.startService(overlayIntent);
                        }
                    } else {
                        // The chime plays only on a multi-model device with A2DP disabled.
                        // Refusals caused only by a child profile or active Bluetooth settings
                        // stay silent.
                        if (mIsMMFireTV && mIsA2DPDisabled) {
                            Log.i(TAG, "Play error chime");
                            MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.med_ui_error_generic);
                            mediaPlayer.start();
                            // The player releases itself when playback ends, since no other
                            // reference to it is kept.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (mp != null) {
                                        mp.release();
                                    }
                                }
                            });
                        }
                    }
                }
        }
    }
}
