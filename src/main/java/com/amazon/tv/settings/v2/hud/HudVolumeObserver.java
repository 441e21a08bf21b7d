/*
 * Keeps the hearing-aid slider in step with the music stream volume; HudActivity creates it with a
 * main-looper handler, so onChange runs on the main thread.
 */
package com.amazon.tv.settings.v2.hud;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public final class HudVolumeObserver extends ContentObserver {
    public final HudActivity hudActivity;

    public HudVolumeObserver(HudActivity activity, Handler handler) {
        super(handler);
        this.hudActivity = activity;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        AudioManager audioManager = this.hudActivity.mAudioManager;
        int streamVolume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
        // Only a differing value is applied, so the slider and its description update once per
        // real change.
        if (this.hudActivity.mHearingAidSlider.getProgress() != streamVolume) {
            this.hudActivity.mHearingAidSlider.setProgress(streamVolume);
            this.hudActivity.setHearingAidSliderDescriptionText(streamVolume);
        }
    }
}
