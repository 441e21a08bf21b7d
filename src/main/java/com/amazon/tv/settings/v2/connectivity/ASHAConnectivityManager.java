/*
 * Tracks hearing-aid devices (category 13) through the connectivity manager service and drives the
 * hearing-aid controls of a HudActivity. The constructor builds the ConnectivityManager with a
 * service-status callback. Once the service reports connected, that callback registers the event
 * callback and, if any hearing aid is paired, configures the HUD's volume slider, mute button and
 * connect button. After that, connect-state changes for hearing aids update the connect button and
 * post messages to the HUD's hearing-aid handler. mIsServiceConnected gates both query methods,
 * which return empty or false until the service is up, and both filter results through
 * pruneNonHearingAids.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.connectivitymanager.ConnectivityEventCallback;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.connectivitymanager.RemoteServiceStatusCallback;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.hud.HudActivity;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class ASHAConnectivityManager {
    private static final String TAG = Utils.getSafeTag(ASHAConnectivityManager.class.getSimpleName());
    /**
     * Held as the Callback type but cast to HudActivity in both the service handler and the event
     * handler, so it must be a HudActivity instance for those handlers to work.
     */
    public final Callback mCallback;
    public final ConnectivityManager mConnectivityManager;
    /**
     * Written only by the service-status callback; false until the first connect report, and false
     * again after a report of false.
     */
    public boolean mIsServiceConnected;
    // 13 is the connectivity category of hearing aids
    public final int[] mCategories = { 13 };
    /**
     * Created in the constructor before the ConnectivityManager and registered with it only after
     * the service reports connected. Only onConnectStateChanged does any work; every other event
     * method is empty.
     */
    public final ConnectivityEventCallback mConnectivityEventCallback;

    /**
     * True only when both system features are declared, with com.fireos.sdk.connectivity_manager
     * at feature version 10 or higher, since hasSystemFeature(String, int) checks a minimum
     * version.
     */
    public static boolean isAshaCompatible(Context context) {
        return context.getPackageManager().hasSystemFeature("com.fireos.sdk.connectivity_manager", 10)
            && context.getPackageManager().hasSystemFeature("amazon.software.hearing_aid");
    }

    /**
     * Takes the context for the ConnectivityManager and the HUD as the callback. The event
     * callback and mCallback are assigned before the ConnectivityManager is built because the
     * service-status callback reads both.
     */
    public ASHAConnectivityManager(Context context, final Callback callback) {
        mConnectivityEventCallback = new ConnectivityEventCallback() {
            public void onBatteryLevelChange(RemoteDevice remoteDevice, int batteryLevel) {}

            public void onConnectStateChanged(RemoteDevice remoteDevice, int newConnectState) {
                // Null devices and devices without 13 in their category list are ignored.
                if (remoteDevice == null) {
                    return;
                }
                boolean hearingAidDevice = false;
                for (int category : remoteDevice.getCategory()) {
                    if (category == 13) {
                        hearingAidDevice = true;
                        break;
                    }
                }
                if (hearingAidDevice) {
                    Callback callback = ASHAConnectivityManager.this.mCallback;
                    HudActivity hudActivity = (HudActivity) callback;
                    Handler handler = hudActivity.mHearingAidHandler;
                    // If the HUD handler has a pending what-0 message when the state becomes 0,
                    // this is treated as a failed connection and the failure dialog is shown. The
                    // message is removed in either case so it cannot fire later.
                    if (newConnectState == 0 && handler.hasMessages(0)) {
                        hudActivity.displayHearingAidConnectionFailedDialog();
                    }
                    handler.removeMessages(0);
                    ((TextView) hudActivity.mHearingAidConnectionButton).setText(
                            newConnectState == 2 ? hudActivity.getResources()
                                    .getString(R.string.hud_hearing_aid_disconnect_button_text)
                                            : hudActivity.getResources()
                                                    .getString(R.string.hud_hearing_aid_connect_button_text));
                    // State 2 is the only value that gets the disconnect label and message 1; any
                    // other state gets the connect label and message 2. For example, state 2 sets
                    // the disconnect text and sends 1, while state 0 with a pending 0 shows the
                    // dialog, then sets the connect text and sends 2.
                    handler.sendEmptyMessage(newConnectState == 2 ? 1 : 2);
                }
            }

            // The remaining event methods ignore their events, so pairing, scans and battery
            // changes do not reach the HUD.
            public void onConnectStateSystemChanged(
                    RemoteDevice[] remoteDevices, int state) {
            }

            public void onConnectedDevicesList(
                    int[] styles, List<RemoteDevice> list) {}

            public void onDeviceAdded(RemoteDevice remoteDevice) {}

            public void onDeviceDeleted(RemoteDevice remoteDevice) {}

            public void onHeadphonePlugged(RemoteDevice remoteDevice, boolean pairState) {
            }

            public void onPairStateChanged(RemoteDevice remoteDevice, int state) {
            }

            public void onRemoteUpdateStarted(RemoteDevice remoteDevice, boolean status) {
            }

            public void onRemoteWipeComplete() {
            }

            public void onScanComplete(int[] styles, List<RemoteDevice> list) {
            }

            public void onVersionUpdated(RemoteDevice remoteDevice, int version) {
            }
        };
        mCallback = callback;
        // The status callback may report true or false. Only true registers the event callback and
        // builds the HUD controls, and nothing is unregistered on false.
        mConnectivityManager =
                new ConnectivityManager(context, new RemoteServiceStatusCallback() {
                            public void onRemoteServiceConnected(boolean isConnected) {
                                mIsServiceConnected = isConnected;
                                if (mIsServiceConnected) {
                                    ConnectivityManager connectivityManager =
                                            ASHAConnectivityManager.this.mConnectivityManager;
                                    ConnectivityEventCallback connectivityEventCallback =
                                            mConnectivityEventCallback;
                                    // Registered on every connected report; connect-state changes
                                    // reach the HUD only after this point.
                                    connectivityManager.registerConnectivityEventCallback(
                                            connectivityEventCallback);
                                    // A null mCallback skips all HUD setup.
                                    if (mCallback != null) {
                                        Callback callback = mCallback;
                                        HudActivity hudActivity = (HudActivity) callback;

                                        // The HUD controls are configured only when at least one
                                        // hearing aid is paired and the HUD has an AudioManager;
                                        // otherwise the hearing-aid section is left as it is.
                                        if (!hudActivity.mASHAManager.getPairedHearingAids().isEmpty()) {
                                            if (hudActivity.mAudioManager != null) {
                                                // Pushes the clock and the button row down by
                                                // dimensions reserved for the hearing-aid menu.
                                                View clockElements = hudActivity.findViewById(R.id.hud_clock_elements);
                                                int dimension = (int) hudActivity.getResources().getDimension(R.dimen.hud_margin_top_with_hearing_aid_menu);
                                                hudActivity.setTopMargin((ViewGroup) clockElements, dimension);
                                                View buttons = hudActivity.findViewById(R.id.hud_buttons);
                                                dimension = (int) hudActivity.getResources().getDimension(R.dimen.hud_button_container_margin_top_with_hearing_aid_menu);
                                                hudActivity.setTopMargin((ViewGroup) buttons, dimension);
                                                // Stores the description view, the slider and later
                                                // both buttons in HUD fields, replacing any earlier
                                                // references.
                                                hudActivity.mHearingAidSliderDescriptionView = (TextView) hudActivity
                                                        .findViewById(R.id.hud_hearing_aid_slider_description);
                                                
                                                // The slider description string is formatted with
                                                // the full product name and no extra arguments, then
                                                // stored on the HUD.
                                                String formattedProductName =
                                                        ProductNameFormatAdapter.format(
                                                                HudActivity.mContext.getPackageManager(),
                                                                hudActivity.getResources(),
                                                                R.string.hud_hearing_aid_slider_description,
                                                                ProductNameFormatAdapter.Type.FULL,
                                                                new Object[0]);
                                                hudActivity.mHearingAidSliderDescription =
                                                        formattedProductName;
                                                SeekBar sliderView =
                                                        (SeekBar) hudActivity.findViewById(
                                                                R.id.hud_hearing_aid_slider);
                                                hudActivity.mHearingAidSlider = sliderView;
                                                if (hudActivity.mAudioManager != null) {
                                                    AudioManager audioManager =
                                                            hudActivity.mAudioManager;
                                                    // The slider's range is taken from the music stream's volume
                                                    // range.
                                                    sliderView.setMax(audioManager
                                                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                                                    // setMin exists only from Android O, so older
                                                    // releases keep the ProgressBar default minimum of
                                                    // 0.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        AudioManager minAudioManager =
                                                                hudActivity.mAudioManager;
                                                        hudActivity.mHearingAidSlider.setMin(
                                                                minAudioManager
                                                                        .getStreamMinVolume(AudioManager.STREAM_MUSIC));
                                                    }
                                                }
                                                ProgressBar progressSlider =
                                                        hudActivity.mHearingAidSlider;
                                                AudioManager progressAudioManager =
                                                        hudActivity.mAudioManager;
                                                // Starts at the current music volume; -1 is passed
                                                // only when there is no AudioManager.
                                                progressSlider.setProgress(
                                                        progressAudioManager != null ? progressAudioManager
                                                                .getStreamVolume(AudioManager.STREAM_MUSIC) : -1);
                                                // Observes all of Settings.System, including
                                                // descendant URIs, through the HUD's
                                                // mVolumeObserver, registered on the application
                                                // context's resolver.
                                                hudActivity.getApplicationContext()
                                                        .getContentResolver().registerContentObserver(
                                                                Settings.System.CONTENT_URI, true, hudActivity.mVolumeObserver);
                                                View sliderTitle =
                                                        hudActivity.findViewById(
                                                                R.id.hud_hearing_aid_title);
                                                // The same title view is stored as the tag of the
                                                // slider, the mute button and the connect button.
                                                hudActivity.mHearingAidSlider.setTag(sliderTitle);
                                                ProgressBar accessibleSlider =
                                                        hudActivity.mHearingAidSlider;
                                                // Each control gets the HUD's accessibility delegate
                                                // and uses the HUD as its focus listener; the slider
                                                // also reports its changes to the HUD.
                                                HudActivity.setAmznAccessibilityDelegateForButton(
                                                        accessibleSlider);
                                                hudActivity.mHearingAidSlider
                                                        .setOnFocusChangeListener(hudActivity);
                                                hudActivity.mHearingAidSlider
                                                        .setOnSeekBarChangeListener(hudActivity);
                                                AudioManager descriptionAudioManager =
                                                        hudActivity.mAudioManager;
                                                // The description text is set from the current music
                                                // volume, or from -1 with no AudioManager, matching
                                                // the slider's starting progress.
                                                hudActivity.setHearingAidSliderDescriptionText(
                                                        descriptionAudioManager != null
                                                                ? descriptionAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                                                : -1);
                                                ProgressBar visibleSlider =
                                                        hudActivity.mHearingAidSlider;
                                                visibleSlider.setVisibility(View.VISIBLE);
                                                ProgressBar enabledSlider =
                                                        hudActivity.mHearingAidSlider;
                                                // The slider and mute button are shown in every case
                                                // but are enabled and focusable only while a hearing
                                                // aid is connected.
                                                enabledSlider.setEnabled(hudActivity.mASHAManager
                                                        .areHearingAidsConnected());
                                                ProgressBar focusableSlider =
                                                        hudActivity.mHearingAidSlider;
                                                focusableSlider.setFocusable(hudActivity.mASHAManager
                                                        .areHearingAidsConnected());
                                                if (hudActivity.mAudioManager != null) {
                                                    View muteButtonView =
                                                            hudActivity.findViewById(
                                                                    R.id.hud_hearing_aid_mute_button);
                                                    hudActivity.mHearingAidMuteButton =
                                                            muteButtonView;
                                                    View muteTitle =
                                                            hudActivity.findViewById(
                                                                    R.id.hud_hearing_aid_title);
                                                    View mHearingAidMuteButton =
                                                            hudActivity.mHearingAidMuteButton;
                                                    mHearingAidMuteButton.setTag(muteTitle);
                                                    HudActivity
                                                            .setAmznAccessibilityDelegateForButton(
                                                                    hudActivity.mHearingAidMuteButton);
                                                    hudActivity.mHearingAidMuteButton
                                                            .setOnFocusChangeListener(hudActivity);
                                                    hudActivity.mHearingAidMuteButton.setVisibility(View.VISIBLE);
                                                    hudActivity.mHearingAidMuteButton.setFocusable(hudActivity.mASHAManager
                                                                    .areHearingAidsConnected());
                                                    hudActivity.mHearingAidMuteButton.setEnabled(hudActivity.mASHAManager
                                                                    .areHearingAidsConnected());
                                                    TextView muteTextView =
                                                            (TextView) hudActivity.mHearingAidMuteButton;
                                                    Resources resources = hudActivity.getResources();
                                                    // The label shows unmute while the music stream is
                                                    // muted and mute otherwise.
                                                    muteTextView.setText(hudActivity.mAudioManager
                                                            .isStreamMute(AudioManager.STREAM_MUSIC)
                                                                    ? resources
                                                                            .getString(R.string.unmute)
                                                                    : resources
                                                                            .getString(R.string.mute));
                                                }
                                                // Unlike the slider and mute button, the connect
                                                // button is not disabled when no hearing aid is
                                                // connected; instead its label switches between
                                                // connect and disconnect.
                                                View connectionButtonView =
                                                        hudActivity.findViewById(
                                                                R.id.hud_hearing_aid_connection_button);
                                                hudActivity.mHearingAidConnectionButton =
                                                        connectionButtonView;
                                                View mHearingAidConnectionButton =
                                                        hudActivity.mHearingAidConnectionButton;
                                                mHearingAidConnectionButton
                                                        .setOnFocusChangeListener(hudActivity);
                                                hudActivity.mHearingAidConnectionButton
                                                        .setVisibility(View.VISIBLE);
                                                View connectionTitle =
                                                        hudActivity.findViewById(
                                                                R.id.hud_hearing_aid_title);
                                                hudActivity.mHearingAidConnectionButton.setTag(connectionTitle);
                                                HudActivity
                                                        .setAmznAccessibilityDelegateForButton(
                                                                hudActivity.mHearingAidConnectionButton);
                                                TextView connectionTextView =
                                                        (TextView) hudActivity.mHearingAidConnectionButton;
                                                Resources connectionResources = hudActivity.getResources();
                                                String buttonText;
                                                if (hudActivity.mASHAManager
                                                        .areHearingAidsConnected()) {
                                                    buttonText = connectionResources.getString(
                                                            R.string.hud_hearing_aid_disconnect_button_text);
                                                } else {
                                                    buttonText = connectionResources.getString(
                                                            R.string.hud_hearing_aid_connect_button_text);
                                                }
                                                connectionTextView.setText(buttonText);
                                                // Makes the whole hearing-aid container visible only
                                                // after its children are configured.
                                                hudActivity.findViewById(R.id.hud_hearing_aid_container)
                                                        .setVisibility(View.VISIBLE);
                                                // A getVisibility() of 0 is View.VISIBLE. When the
                                                // headphone volume description is showing, the clock
                                                // margin is reset to 0 and the description's parent
                                                // is moved to the first position in its own parent.
                                                if (hudActivity.mHeadphoneVolumeDescription
                                                                .getVisibility() == 0) {
                                                    hudActivity.setTopMargin((ViewGroup) hudActivity.findViewById(R.id.hud_clock_elements),
                                                                    0);
                                                    
                                                    ViewGroup viewGroup = (ViewGroup) hudActivity.mHeadphoneVolumeDescription.getParent().getParent();
                                                    
                                                    View headphoneVolumeDesc = (View) hudActivity.mHeadphoneVolumeDescription.getParent();
                                                    
                                                    // The view is removed before being added back at
                                                    // index 0, because a view that still has a parent
                                                    // cannot be added again.
                                                    viewGroup.removeView(headphoneVolumeDesc);
                                                    
                                                    viewGroup.addView((View) hudActivity.mHeadphoneVolumeDescription.getParent(), 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * Declares no methods; every use in this class casts it to HudActivity.
     */
    public interface Callback {}

    /**
     * Returns a new empty list while the service is disconnected. Otherwise it asks for paired
     * devices with argument 0 and the category filter, then keeps only the category-13 devices.
     */
    public ArrayList getPairedHearingAids() {
        if (!mIsServiceConnected) {
            return new ArrayList();
        }
        return pruneNonHearingAids(
                mConnectivityManager.getPairedDeviceList(0, mCategories));
    }

    /**
     * False while the service is disconnected; otherwise true when the connected-device list,
     * after pruning, holds at least one hearing aid.
     */
    public boolean areHearingAidsConnected() {
        if (!mIsServiceConnected) {
            return false;
        } else if (!pruneNonHearingAids(
                mConnectivityManager.getConnectedDeviceList(0, mCategories)).isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new list holding each device whose category array contains 13, in input order and
     * at most once per device because of the break. For example, devices with categories {1, 13}
     * and {5} yield a list of only the first. An empty input gives an empty list.
     */
    public static ArrayList pruneNonHearingAids(List<RemoteDevice> list) {
        ArrayList arrayList = new ArrayList();
        for (RemoteDevice remoteDevice : list) {
            for (int category : remoteDevice.getCategory()) {
                if (category == 13) {
                    arrayList.add(remoteDevice);
                    break;
                }
            }
        }
        return arrayList;
    }
}
