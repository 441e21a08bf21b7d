/*
 * Serves the same accessibility settings through the settingsframework provider service, resolving
 * each setting id with a shared AccessibilitySettings lookup. Reads return outputs only for ids
 * the lookup recognises. Writes return exactly one output per input, reporting FAILURE for unknown
 * ids. Child queries always return an empty result, and listener registration does nothing.
 * onCreate initialises LiveSettingManagerUtil with the application context before any request is
 * served.
 */
package com.amazon.tv.settings.v2.provider;

import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settingsframework.GetChildrenSettingsInputData;
import com.amazon.tv.settingsframework.GetChildrenSettingsOutputData;
import com.amazon.tv.settingsframework.GetSettingsInputData;
import com.amazon.tv.settingsframework.GetSettingsOutputData;
import com.amazon.tv.settingsframework.SetSettingsInputData;
import com.amazon.tv.settingsframework.SetSettingsOutputData;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.UiUpdateType;
import com.amazon.tv.settingsframework.models.SetSettingOutput;
import com.amazon.tv.settingsframework.models.SettingOutput;
import com.amazon.tv.settingsframework.provider.SettingsProviderService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccessibilityProvider extends SettingsProviderService {

    public final AccessibilitySettings accessibilitySettings;

    public AccessibilityProvider() {
        // Created in the constructor, so the lookup is ready even before onCreate runs.
        this.accessibilitySettings = new AccessibilitySettings();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LiveSettingManagerUtil.init(getApplicationContext(), null);
    }

    @Override
    public final GetChildrenSettingsOutputData getChildrenSettingsData(GetChildrenSettingsInputData getChildrenSettingsInputData) {
        // No children are ever returned: the builder is built empty.
        return new GetChildrenSettingsOutputData.Builder().build();
    }

    @Override
    public final SetSettingsOutputData setSettingsValue(SetSettingsInputData setSettingsInputData) {
        // The stream keeps input order and produces one SetSettingOutput per input, including ids
        // that are not recognised.
        List<SetSettingOutput> setSettingOutputs = setSettingsInputData.getSetSettingInputList()
                .stream()
                .map(setSettingInput -> {
                    Optional<AccessibilitySettings.AccessibilitySettingKey> setting =
                            accessibilitySettings.findEnumByString(setSettingInput.getSettingId());
                    // An unknown id is answered with FAILURE and NO_UPDATE without attempting any
                    // update, so the caller still gets an entry for it.
                    if(!setting.isPresent()) {
                        return new SetSettingOutput.Builder()
                                        .setSettingId(setSettingInput.getSettingId())
                                        .setStatus(Status.FAILURE)
                                        .setUiUpdateType(UiUpdateType.NO_UPDATE)
                                        .build();
                    } else {
                        AccessibilitySettings.AccessibilitySettingKey accessibilitySetting = setting.get();
                        // The boolean from updateSetting decides both the reported status and,
                        // through getFSOUpdateMode, how the UI should refresh.
                        final boolean updateResult = accessibilitySetting.updateSetting(this, setSettingInput.getChosenActionId());
                        return new SetSettingOutput.Builder()
                                .setSettingId(setSettingInput.getSettingId())
                                .setStatus(updateResult ? Status.SUCCESS : Status.FAILURE)
                                .setUiUpdateType(accessibilitySetting.getFSOUpdateMode(updateResult))
                                .build();
                    }
                }).collect(Collectors.toList());
        return new SetSettingsOutputData.Builder().setSetSettingOutputList(setSettingOutputs).build();
    }

    /**
     * Intentionally empty: this provider keeps no change listeners to remove.
     */
    @Override
    public final void deregisterListener() {

    }

    /**
     * Also empty, so no change notifications are registered for this provider.
     */
    @Override
    public final void registerListener() {

    }

    @Override
    public final GetSettingsOutputData getSettingsData(GetSettingsInputData getSettingsInputData) {
        // Unlike the set path, unknown ids are dropped rather than reported. For example, two
        // requested ids with one unknown give one output here, but two from setSettingsValue.
        List<SettingOutput> settingOutputs = getSettingsInputData.getSettingInputList()
                .stream()
                .map(settingInput -> accessibilitySettings.findEnumByString(settingInput.getSettingId()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(accessibilitySetting -> accessibilitySetting.getSettingOutput(this))
                .collect(Collectors.toList());

        return new GetSettingsOutputData.Builder().setSettingOuputList(settingOutputs).build();
    }
}
