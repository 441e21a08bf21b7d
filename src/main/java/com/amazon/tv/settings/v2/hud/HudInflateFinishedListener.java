/*
 * Finishes HudActivity's setup once AsyncLayoutInflater has built the tile row on a background
 * thread; this callback runs on the main thread. It attaches the row, stores the slider,
 * hearing-aid buttons and description views in the activity's public fields, calls
 * setupHudButtons, then sets the starting labels and slider position. Code that touches those
 * fields before this runs sees null.
 */
package com.amazon.tv.settings.v2.hud;

import android.media.AudioManager;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.buttons.SecondaryButton;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.ASHAConnectivityManager;

import java.util.Arrays;

public final class HudInflateFinishedListener implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final HudActivity hudActivity;
    public final LinearLayout parentLayout;

    public HudInflateFinishedListener(HudActivity activity, LinearLayout linearLayout) {
        this.hudActivity = activity;
        this.parentLayout = linearLayout;
    }

    @Override
    public final void onInflateFinished(View view, int resid, ViewGroup viewGroup) {
        // Copies the current configuration's layout direction so that right-to-left locales mirror
        // the row.
        view.setLayoutDirection(this.hudActivity.getWindow().getContext().getResources().getConfiguration().getLayoutDirection());
        // AsyncLayoutInflater does not attach the view to the parent, so it is added here.
        viewGroup.addView(view);
        this.hudActivity.mHearingAidSlider = (SeekBar) view.findViewById(R.id.hud_hearing_aid_slider);
        // One volume step per key press.
        this.hudActivity.mHearingAidSlider.setKeyProgressIncrement(1);
        // The activity is the seek bar listener, so every progress change goes through its
        // onProgressChanged.
        this.hudActivity.mHearingAidSlider.setOnSeekBarChangeListener(this.hudActivity);
        this.hudActivity.mHearingAidConnectionButton = view.findViewById(R.id.hud_hearing_aid_connection_button);
        this.hudActivity.mHearingAidConnectionButton.setOnFocusChangeListener(this.hudActivity);
        this.hudActivity.mHearingAidMuteButton = view.findViewById(R.id.hud_hearing_aid_mute_button);
        this.hudActivity.mHearingAidMuteButton.setOnFocusChangeListener(this.hudActivity);
        this.hudActivity.mHearingAidSliderDescriptionView = (TextView) view.findViewById(R.id.hud_hearing_aid_slider_description);
        // Starts with the layout's label text; setHearingAidSliderDescriptionText replaces it
        // below.
        this.hudActivity.mHearingAidSlider.setContentDescription(this.hudActivity.mHearingAidSliderDescriptionView.getText());
        this.hudActivity.mProfilePickerDescriptionView = (TextView) view.findViewById(R.id.hud_profiles_description);
        this.hudActivity.mAppsLibraryDescriptionView = (TextView) view.findViewById(R.id.hud_apps_library_description);
        this.hudActivity.mHudAmbientExpDescriptionView = (TextView) view.findViewById(R.id.hud_ambient_exp_description);
        this.hudActivity.mMirroringDescriptionView = (TextView) view.findViewById(R.id.hud_mirroring_description);
        this.hudActivity.mSettingsDescriptionView = (TextView) view.findViewById(R.id.hud_settings_description);
        this.hudActivity.mSoundbarDescriptionView = (TextView) view.findViewById(R.id.hud_soundbar_description);
        this.hudActivity.mSleepDescriptionView = (TextView) view.findViewById(R.id.hud_sleep_description);
        this.hudActivity.mDebugDescriptionView = (TextView) view.findViewById(R.id.hud_debug_description);
        // Description views are needed as button tags, so buttons are set up after they are found
        this.hudActivity.setupHudButtons(Arrays.asList(HudActivity.HudButton.values()));
        ((SecondaryButton) this.hudActivity.mHearingAidMuteButton).setText(this.hudActivity.getResources().getString(R.string.mute));
        SecondaryButton secondaryButton = (SecondaryButton) this.hudActivity.mHearingAidConnectionButton;
        boolean noHearingAidConnected = true;
        ASHAConnectivityManager ashaManager = this.hudActivity.mASHAManager;
        // Shows disconnect when at least one connected device remains after non-hearing-aids are
        // pruned; a missing manager, an unconnected service or an empty list all leave it on
        // connect.
        if (ashaManager != null && ashaManager.mIsServiceConnected
                && !ASHAConnectivityManager.pruneNonHearingAids(ashaManager.mConnectivityManager.getConnectedDeviceList(0, ashaManager.mCategories)).isEmpty()) {
            noHearingAidConnected = false;
        }
        secondaryButton.setText(noHearingAidConnected ? this.hudActivity.getResources().getString(R.string.hud_hearing_aid_connect) : this.hudActivity.getResources().getString(R.string.hud_hearing_aid_disconnect));
        AudioManager audioManager = this.hudActivity.mAudioManager;
        // Uses -1 when there is no AudioManager; a changed progress fires the activity's
        // onProgressChanged, which writes the value back to the music stream when an AudioManager
        // exists.
        int volume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
        this.hudActivity.mHearingAidSlider.setProgress(volume);
        this.hudActivity.setHearingAidSliderDescriptionText(volume);
    }
}
