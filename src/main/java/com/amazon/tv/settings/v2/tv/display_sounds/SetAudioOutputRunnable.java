/*
 * Applies one audio output choice from DolbyAudioManager, either directly or from the OK button of
 * its confirmation prompt. It records a change metric with old and new summaries, then on MARGO
 * devices writes an AUDIO_MODULATION value through TvSettingsWrapper, whose response chains into
 * updateAudioOutput; elsewhere it calls setDolby on the HDMI service directly. Finally it leaves
 * the current screen and refreshes the active audio layout.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import amazon.tvsettings.TvSettingsManager;

import android.util.Log;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

public final class SetAudioOutputRunnable implements Runnable {
    public final DolbyAudioManager dolbyAudioManager;
    public final AmazonHdmiServiceManager.AudioOutputDevice newAudioOutputDevice;
    public final int selectionId;

    public SetAudioOutputRunnable(DolbyAudioManager dolbyAudioManager, AmazonHdmiServiceManager.AudioOutputDevice newAudioOutputDevice, int selectionId) {
        this.dolbyAudioManager = dolbyAudioManager;
        this.newAudioOutputDevice = newAudioOutputDevice;
        this.selectionId = selectionId;
    }

    @Override
    public final void run() {
        // Both summaries are built before the change, so the old one reflects the live device.
        String oldAudioOutputSummary = dolbyAudioManager.audioOutputDeviceEnumToString(dolbyAudioManager.mHdmiManager.getDolbyDevice());
        String newAudioOutputSummary = dolbyAudioManager.audioOutputDeviceEnumToString(newAudioOutputDevice);
        MinervaMetricHelper.recordChangeMetric(
                dolbyAudioManager.mActivity.getApplicationContext(),
                "po28gwd8",
                "cmoa/2/06330400",
                oldAudioOutputSummary,
                newAudioOutputSummary,
                "displaySelectionType",
                "dolbyAudio",
                "displaySelectionCounter");
        if (DeviceInfo.getInstance().getDeviceType() == DeviceInfo.DeviceType.MARGO) {
            int audioModulation;
            // Maps the output-menu id to a modulation value; 203 and 204 map to 403 and 402 in
            // that order, and surround ids and 208 get -1.
            switch (selectionId) {
                case 201:
                    audioModulation = 400;
                    break;
                case 202:
                    audioModulation = 401;
                    break;
                case 203:
                    audioModulation = 403;
                    break;
                case 204:
                    audioModulation = 402;
                    break;
                case 205:
                    audioModulation = 404;
                    break;
                case 206:
                    audioModulation = 405;
                    break;
                case 207:
                    audioModulation = 406;
                    break;
                default:
                    audioModulation = -1;
                    break;
            }
            if (audioModulation != -1) {
                dolbyAudioManager.mTvSettingsWrapper.setEnum(TvSettingsManager.SettingsRegistry.AUDIO_MODULATION.mSettingId,
                        audioModulation, new DolbyAudioManager.AudioModulationHandler(dolbyAudioManager));
            } else {
                // Passing -1 makes updateAudioOutput set output 300, for example after the 208
                // entry is chosen.
                dolbyAudioManager.updateAudioOutput(audioModulation);
            }
        } else {
            int audioStatus = dolbyAudioManager.mHdmiManager.hdmiManager.setDolby(newAudioOutputDevice);
            // Any status other than server-died or error is logged as OK.
            String s = "set audio device called AmazonHdmiServiceManager.setDolby(" + newAudioOutputDevice + ") -> " + (audioStatus == AmazonHdmiServiceManager.AUDIO_STATUS_SERVER_DIED ? "AUDIO_STATUS_SERVER_DIED" : (audioStatus == AmazonHdmiServiceManager.AUDIO_STATUS_ERROR ? "AUDIO_STATUS_ERROR" : "AUDIO_STATUS_OK"));
            Log.i(DolbyAudioManager.TAG, s);
        }
        // The screen is closed first, then the getter chosen by getDolbyAudioLayoutGetter is
        // refreshed.
        dolbyAudioManager.mActivity.onBackPressed();
        dolbyAudioManager.getDolbyAudioLayoutGetter().refreshView();
    }
}
