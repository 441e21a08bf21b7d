/*
 * Serves three audio settings (surround sound, volume leveler and dialogue enhancer) to the
 * settings framework. getSettingsData builds a widget, a visibility and a current value for each
 * requested id, and setSettingsValue applies a chosen action and reports a status for each id.
 * Both methods map incoming string ids through AudioQualitySettingId.fromValue and skip any id it
 * does not know. All state lives in three handler objects that onCreate builds, and both request
 * methods dereference them, so onCreate must run before any request. Surround sound is written
 * straight to the HDMI manager, while the two toggles go through asynchronous setting handlers,
 * and onDestroy releases the surround sound handler's service binding and home audio manager.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.display_sounds.HomeAudioManager;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingsframework.GetChildrenSettingsInputData;
import com.amazon.tv.settingsframework.GetChildrenSettingsOutputData;
import com.amazon.tv.settingsframework.GetSettingsInputData;
import com.amazon.tv.settingsframework.GetSettingsOutputData;
import com.amazon.tv.settingsframework.SetSettingsInputData;
import com.amazon.tv.settingsframework.SetSettingsOutputData;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.UiUpdateType;
import com.amazon.tv.settingsframework.enums.Visibility;
import com.amazon.tv.settingsframework.models.GetSettingInput;
import com.amazon.tv.settingsframework.models.GetSettingOutput;
import com.amazon.tv.settingsframework.models.ListWidget;
import com.amazon.tv.settingsframework.models.SetSettingInput;
import com.amazon.tv.settingsframework.models.SetSettingOutput;
import com.amazon.tv.settingsframework.models.SettingOptionValues;
import com.amazon.tv.settingsframework.models.ToggleWidget;
import com.amazon.tv.settingsframework.provider.SettingsProviderService;

import java.util.ArrayList;
import java.util.Optional;

import lombok.Getter;

/**
 * Settings provider class for audio quality settings.
 * This class interfaces with the SettingsProvider API.
 */

public class AudioSettingsProvider extends SettingsProviderService {
    public static final String TAG = Utils.getSafeTag("AudioSettingsProvider");

    /**
     * Created in onCreate and read by getSettingsData, setSettingsValue and onDestroy; these three
     * fields are null until onCreate runs.
     */
    public SurroundSoundHandler surroundSoundHandler;
    public VolumeLevelerHandler volumeLevelerHandler;
    public DialogueEnhancerHandler dialogueEnhancerHandler;

    /**
     * Maps the string setting ids used by the framework to the three cases handled here; the
     * string form arrives in inputs and is echoed back as the id in get outputs.
     */
    public enum AudioQualitySettingId {
        SURROUND_SOUND("aq_surround_sound"),
        VOLUME_LEVELER("aq_volume_leveler"),
        DIALOGUE_ENHANCER("aq_dialogue_enhancer");

        /**
         * Lombok generates getValue(), which fromValue compares against; the field itself is also
         * public.
         */
        @Getter
        public final String value;

        AudioQualitySettingId(final String value) {
            this.value = value;
        }

        /**
         * Linear scan over values() that returns empty instead of throwing, which both request
         * methods treat as skip. Example: "aq_volume_leveler" yields VOLUME_LEVELER, "aq_bass"
         * yields empty, and null also yields empty because equals(null) is false.
         */
        public static Optional<AudioQualitySettingId> fromValue(final String value) {
            for (final AudioQualitySettingId audioQualitySettingId : values()) {
                if (audioQualitySettingId.getValue().equals(value)) {
                    return Optional.of(audioQualitySettingId);
                }
            }
            return Optional.empty();
        }

    }

    @Override
    public final GetChildrenSettingsOutputData getChildrenSettingsData(final GetChildrenSettingsInputData getChildrenSettingsInputData) {
        // The builder is never filled, so the output wraps the builder's initial
        // mChildrenSettingOutputList unchanged.
        final GetChildrenSettingsOutputData.Builder getChildSettingOutputDataBuilder = new GetChildrenSettingsOutputData.Builder();
        // No children for audio settings
        return new GetChildrenSettingsOutputData(getChildSettingOutputDataBuilder.mChildrenSettingOutputList);
    }

    @Override
    public final SetSettingsOutputData setSettingsValue(final SetSettingsInputData setSettingsInputData) {
        // One entry per recognized input, in input order; unrecognized ids add nothing, so the
        // output can be shorter than the input or empty.
        final ArrayList<SetSettingOutput> setSettingsOutputDataList = new ArrayList<>();

        for (final SetSettingInput inputData : setSettingsInputData.mSetSettingInputList) {
            // For the two toggles the action id is the string "true" or "false"; for surround
            // sound it is one of the SurroundSoundSetting value strings. It must be non-null,
            // since each branch calls equals on it.
            final String selectedActionId = inputData.mChosenActionId;
            final Optional<AudioQualitySettingId> audioQualitySettingIdOptional = AudioQualitySettingId.fromValue(inputData.mSettingId);
            if (!audioQualitySettingIdOptional.isPresent()) {
                continue;
            }
            switch (audioQualitySettingIdOptional.get()) {
                case DIALOGUE_ENHANCER:
                    // Only the exact string "true" enables; any other action id, such as "false"
                    // or "TRUE", means disabled.
                    final Boolean isEnabled = selectedActionId.equals(Boolean.toString(true));
                    // The update is fired asynchronously with a null callback, so the SUCCESS
                    // status below is reported without waiting for or checking the result.
                    dialogueEnhancerHandler.mSettingHandler.updateSettingAsync(dialogueEnhancerHandler.mContext,
                            isEnabled, UpdateMode.GUI, null);
                    final SetSettingOutput.Builder dialogueEnhancerBuilder = new SetSettingOutput.Builder();
                    dialogueEnhancerBuilder.mSettingId = selectedActionId;
                    dialogueEnhancerBuilder.mStatus = Status.SUCCESS;
                    dialogueEnhancerBuilder.mUiUpdateType = UiUpdateType.UPDATE_VALUE;
                    setSettingsOutputDataList.add(dialogueEnhancerBuilder.build());
                    break;
                case VOLUME_LEVELER:
                    final Boolean enabled = selectedActionId.equals(Boolean.toString(true));
                    volumeLevelerHandler.mSettingHandler.updateSettingAsync(volumeLevelerHandler.mContext,
                            enabled, UpdateMode.GUI, null);
                    final SetSettingOutput.Builder volumeLevelerBuilder = new SetSettingOutput.Builder();
                    volumeLevelerBuilder.mSettingId = selectedActionId;
                    volumeLevelerBuilder.mStatus = Status.SUCCESS;
                    // Unlike the dialogue enhancer branch, which reports UPDATE_VALUE, this branch
                    // reports REFRESH_LAYOUT; both report SUCCESS unconditionally.
                    volumeLevelerBuilder.mUiUpdateType = UiUpdateType.REFRESH_LAYOUT;
                    setSettingsOutputDataList.add(volumeLevelerBuilder.build());
                    break;
                case SURROUND_SOUND:
                    // Resolves the action id against the SurroundSoundSetting values by their
                    // value strings; the first match in declaration order wins.
                    Optional<SurroundSoundHandler.SurroundSoundSetting> selectedSetting = Optional.empty();
                    for (final SurroundSoundHandler.SurroundSoundSetting setting : SurroundSoundHandler.SurroundSoundSetting.values()) {
                        if (setting.value.equals(selectedActionId)) {
                            selectedSetting = Optional.of(setting);
                            break;
                        }
                    }
                    // Starts true and is cleared on either failure path: an action id that matches
                    // no setting, or a setDolby call whose returned status is not AUDIO_STATUS_OK.
                    boolean dolbyModeSelected = true;
                    if (!selectedSetting.isPresent()) {
                        Log.w(SurroundSoundHandler.TAG,
                                "handleSurroundSoundSelection: unrecognized actionId " + selectedActionId);
                        dolbyModeSelected = false;
                    } else {
                        final AmazonHdmiServiceManager.AudioOutputDevice audioOutputDevice = selectedSetting.get().audioOutputDevice;
                        // Unlike the toggles, this call is synchronous and its status code is what
                        // chooses between SUCCESS and FAILURE below.
                        if (surroundSoundHandler.mHdmiManager.hdmiManager.setDolby(audioOutputDevice)
                                != AmazonHdmiServiceManager.AUDIO_STATUS_OK) {
                            dolbyModeSelected = false;
                        }
                    }
                    final SetSettingOutput setSettingOutput;
                    // Success reports UPDATE_VALUE; failure reports FAILURE with NO_UPDATE. Either
                    // way exactly one output is added for this input.
                    if (dolbyModeSelected) {
                        final SetSettingOutput.Builder surroundSoundBuilder = new SetSettingOutput.Builder();
                        surroundSoundBuilder.mSettingId = selectedActionId;
                        surroundSoundBuilder.mStatus = Status.SUCCESS;
                        surroundSoundBuilder.mUiUpdateType = UiUpdateType.UPDATE_VALUE;
                        setSettingOutput = surroundSoundBuilder.build();
                    } else {
                        final SetSettingOutput.Builder surroundSoundBuilder = new SetSettingOutput.Builder();
                        surroundSoundBuilder.mSettingId = selectedActionId;
                        surroundSoundBuilder.mStatus = Status.FAILURE;
                        surroundSoundBuilder.mUiUpdateType = UiUpdateType.NO_UPDATE;
                        setSettingOutput = surroundSoundBuilder.build();
                    }
                    setSettingsOutputDataList.add(setSettingOutput);
                    break;

            }
        }

        // Returns every output collected above; an input list with no recognized ids yields an
        // empty output list rather than an error.
        final SetSettingsOutputData.Builder setSettingsOutputDataBuilder = new SetSettingsOutputData.Builder();
        setSettingsOutputDataBuilder.mSetSettingOutputList = setSettingsOutputDataList;
        return new SetSettingsOutputData(setSettingsOutputDataBuilder.mSetSettingOutputList);
    }

    @Override
    public final GetSettingsOutputData getSettingsData(final GetSettingsInputData getSettingsInputData) {
        // Each recognized id adds exactly one GetSettingOutput carrying the setting id,
        // visibility, current value and widget; unknown ids are skipped.
        final ArrayList<GetSettingOutput> getSettingsOutputList = new ArrayList<>();

        for (final GetSettingInput settingInput : getSettingsInputData.mSettingInputList) {
            final Optional<AudioQualitySettingId> audioQualitySettingIdOptional = AudioQualitySettingId.fromValue(settingInput.mSettingId);
            if (!audioQualitySettingIdOptional.isPresent()) {
                continue;
            }
            // The raw input id is reused as both the output id and the widget id, so the response
            // matches what the caller asked for.
            final String settingKey = settingInput.mSettingId;
            switch (audioQualitySettingIdOptional.get()) {
                case SURROUND_SOUND: {
                    final Context context = surroundSoundHandler.mContext;
                    final ArrayList<SettingOptionValues> surroundSoundOptions = new ArrayList<>();
                    // Shown unless the device is in a home theater tuple, and shown even then
                    // while gaming mode is on. Example: tuple true and gaming false gives HIDDEN;
                    // tuple false gives VISIBLE whatever the gaming mode.
                    final Visibility visibility = !surroundSoundHandler.mHomeAudioManager.isHomeTheaterTuple()
                            || surroundSoundHandler.mHomeAudioManager.getGamingMode()
                            ? Visibility.VISIBLE : Visibility.HIDDEN;
                    // One option per SurroundSoundSetting in declaration order; the action id is
                    // the setting's value string, the same string setSettingsValue matches
                    // against, and the label comes from the resource
                    // Utils.getResourceBasedOnAudioSupport picks for that value.
                    for (final SurroundSoundHandler.SurroundSoundSetting setting : SurroundSoundHandler.SurroundSoundSetting.values()) {
                        final SettingOptionValues.Builder optionBuilder = new SettingOptionValues.Builder();
                        optionBuilder.mResourceId = context.getResources()
                                .getString(Utils.getResourceBasedOnAudioSupport(context, setting.value));
                        optionBuilder.mActionId = setting.value;
                        surroundSoundOptions.add(optionBuilder.build());
                    }
                    // The casts are needed because the with* methods are declared to return a type
                    // other than ListWidget.Builder, while mAllValues is a field of
                    // ListWidget.Builder.
                    final ListWidget.Builder listWidgetBuilder = (ListWidget.Builder) ((ListWidget.Builder) ((ListWidget.Builder) new ListWidget.Builder()
                            .withSettingId(settingKey))
                            .withSettingName(context.getResources().getString(R.string.audio_surround_sound_title)))
                            .withPosition(1.0);
                    listWidgetBuilder.mAllValues = surroundSoundOptions;
                    final ListWidget widget = listWidgetBuilder.build();

                    // Current mode is the setting matching the Dolby output device, stereo if none matches
                    final AmazonHdmiServiceManager.AudioOutputDevice dolbyDevice = surroundSoundHandler.mHdmiManager.getDolbyDevice();
                    // Devices are compared with ==, so a match needs the identical device value;
                    // the first setting in declaration order whose device matches wins.
                    SurroundSoundHandler.SurroundSoundSetting currentSetting = SurroundSoundHandler.SurroundSoundSetting.STEREO;
                    for (final SurroundSoundHandler.SurroundSoundSetting setting : SurroundSoundHandler.SurroundSoundSetting.values()) {
                        if (setting.audioOutputDevice == dolbyDevice) {
                            currentSetting = setting;
                            break;
                        }
                    }

                    final GetSettingOutput.Builder getSettingOutputBuilder = new GetSettingOutput.Builder();
                    getSettingOutputBuilder.mSettingId = settingKey;
                    getSettingOutputBuilder.mVisibility = visibility;
                    // The reported value is the setting's value string, so it is always one of the
                    // action ids offered in the widget's options.
                    getSettingOutputBuilder.mValue = currentSetting.value;
                    getSettingOutputBuilder.mWidget = widget;
                    getSettingsOutputList.add(getSettingOutputBuilder.build());
                    break;
                }
                case VOLUME_LEVELER: {
                    final Context context = volumeLevelerHandler.mContext;
                    final SettingOptionValues.Builder onBuilder = new SettingOptionValues.Builder();
                    onBuilder.mDescription = context.getResources().getString(R.string.advanced_audio_volume_leveler_on);
                    // Action ids are the strings "true" and "false", the same strings
                    // setSettingsValue compares against when a toggle is chosen.
                    onBuilder.mActionId = Boolean.toString(true);
                    onBuilder.mResourceId = context.getResources().getString(R.string.label_on);
                    final SettingOptionValues onValues = onBuilder.build();
                    // The off description is picked from the dialogue boost state at each request,
                    // so its text follows that state whenever the settings are fetched again.
                    final int offDescription = Utils.isDialogueBoostEnabled(context)
                            ? R.string.advanced_audio_volume_leveler_off_amazon_dialogue_boost_on
                            : R.string.advanced_audio_volume_leveler_off;
                    final SettingOptionValues.Builder offBuilder = new SettingOptionValues.Builder();
                    offBuilder.mDescription = context.getResources().getString(offDescription);
                    offBuilder.mActionId = Boolean.toString(false);
                    offBuilder.mResourceId = context.getResources().getString(R.string.label_off);
                    final SettingOptionValues offValues = offBuilder.build();
                    final ToggleWidget.Builder toggleWidgetBuilder = new ToggleWidget.Builder()
                            .withSettingId(settingKey);
                    toggleWidgetBuilder.mToggleOnProperties = onValues;
                    toggleWidgetBuilder.mToggleOffProperties = offValues;
                    // This chain needs no casts, unlike the list widget above, because
                    // withSettingId here is assigned straight to a ToggleWidget.Builder.
                    final ToggleWidget widget = toggleWidgetBuilder.withSettingId(settingKey)
                            .withSettingName(context.getResources()
                            .getString(R.string.advanced_audio_volume_leveler)).withPosition(1.0).build();
                    // Hidden unless Utils.deviceSupportsDolbyDecoding reports support for this
                    // context.
                    final Visibility visibility = Utils.deviceSupportsDolbyDecoding(context)
                            ? Visibility.VISIBLE : Visibility.HIDDEN;

                    final GetSettingOutput.Builder getSettingOutputBuilder = new GetSettingOutput.Builder();
                    getSettingOutputBuilder.mSettingId = settingKey;
                    getSettingOutputBuilder.mVisibility = visibility;
                    // Boolean.TRUE.equals maps both a false and a null stored value to "false", so
                    // an unset setting reads as off.
                    getSettingOutputBuilder.mValue = Boolean.toString(Boolean.TRUE.equals(volumeLevelerHandler.mSettingHandler.getSetting(context)));
                    getSettingOutputBuilder.mWidget = widget;
                    getSettingsOutputList.add(getSettingOutputBuilder.build());
                    break;
                }
                case DIALOGUE_ENHANCER: {
                    final Context context = dialogueEnhancerHandler.mContext;
                    final SettingOptionValues.Builder onBuilder = new SettingOptionValues.Builder();
                    onBuilder.mDescription = context.getResources().getString(R.string.advanced_audio_dialogue_enhancer_on);
                    onBuilder.mActionId = Boolean.toString(true);
                    onBuilder.mResourceId = context.getResources().getString(R.string.label_on);
                    final SettingOptionValues onValues = onBuilder.build();
                    final SettingOptionValues.Builder offBuilder = new SettingOptionValues.Builder();
                    offBuilder.mDescription = context.getResources().getString(R.string.advanced_audio_dialogue_enhancer_off);
                    offBuilder.mActionId = Boolean.toString(false);
                    offBuilder.mResourceId = context.getResources().getString(R.string.label_off);
                    final SettingOptionValues offValues = offBuilder.build();
                    final ToggleWidget.Builder toggleWidgetBuilder = new ToggleWidget.Builder()
                            .withSettingId(settingKey);
                    toggleWidgetBuilder.mToggleOnProperties = onValues;
                    toggleWidgetBuilder.mToggleOffProperties = offValues;
                    final ToggleWidget widget = toggleWidgetBuilder.withSettingId(settingKey)
                            .withSettingName(context.getResources()
                            .getString(R.string.advanced_audio_dialogue_enhancer)).withPosition(1.0).build();
                    // Hidden on devices that offer Dialogue Boost instead
                    final Visibility visibility = Utils.deviceSupportsDolbyDecoding(context) && !Utils.deviceSupportsDialogueBoost()
                            ? Visibility.VISIBLE : Visibility.HIDDEN;

                    final GetSettingOutput.Builder getSettingOutputBuilder = new GetSettingOutput.Builder();
                    getSettingOutputBuilder.mSettingId = settingKey;
                    getSettingOutputBuilder.mVisibility = visibility;
                    // Same mapping as the volume leveler: null or false reads as "false".
                    getSettingOutputBuilder.mValue = Boolean.toString(Boolean.TRUE.equals(dialogueEnhancerHandler.mSettingHandler.getSetting(context)));
                    getSettingOutputBuilder.mWidget = widget;
                    getSettingsOutputList.add(getSettingOutputBuilder.build());
                    break;
                }
            }
        }

        final GetSettingsOutputData.Builder getSettingsOutputDataBuilder = new GetSettingsOutputData.Builder();
        getSettingsOutputDataBuilder.mSettingOuputList = getSettingsOutputList;
        return new GetSettingsOutputData(getSettingsOutputDataBuilder.mSettingOuputList);
    }


    @Override
    public final void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Each handler is given this service as its Context; the surround sound handler's
        // ServiceConnection and HomeAudioManager fields are what onDestroy later releases.
        surroundSoundHandler = new SurroundSoundHandler(this);
        volumeLevelerHandler = new VolumeLevelerHandler(this);
        dialogueEnhancerHandler = new DialogueEnhancerHandler(this);

    }


    /**
     * Both listener hooks are empty, so this provider registers nothing itself.
     */
    @Override
    public final void registerListener() { }

    @Override
    public final void deregisterListener() { }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Each resource is released only if its field is still non-null and the field is then
        // nulled, so a repeated release does nothing; the volume leveler and dialogue enhancer
        // handlers have nothing released here.
        final ServiceConnection serviceConnection = surroundSoundHandler.mServiceConnection;
        if (serviceConnection != null) {
            surroundSoundHandler.mContext.unbindService(serviceConnection);
            surroundSoundHandler.mServiceConnection = null;
        }
        final HomeAudioManager homeAudioManager = surroundSoundHandler.mHomeAudioManager;
        if (homeAudioManager != null) {
            // The home audio manager is released through its own unbindService rather than through
            // the context.
            homeAudioManager.unbindService();
            surroundSoundHandler.mHomeAudioManager = null;
        }
    }
}
