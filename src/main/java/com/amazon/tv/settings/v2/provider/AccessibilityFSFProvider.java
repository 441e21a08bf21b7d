/*
 * Serves the accessibility settings through the FireOS settings provider SDK. onCreate builds and
 * connects the client helper, the tree reader and the AccessibilitySettings lookup, so every other
 * call depends on onCreate having run first. requestSettingsTree returns the tree read from a raw
 * resource. getSettingData maps each requested id through the shared lookup to its SettingData.
 * setSettingData hands each action to a FeatureLoadOrSettingActionFunction, and onDestroy
 * disconnects the client helper.
 */
package com.amazon.tv.settings.v2.provider;

import android.util.Log;

import com.amazon.logica.evaluators.FeatureLoadOrSettingActionFunction;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.fireos.sdk.ftve.settings.GetSettingDataInput;
import com.fireos.sdk.ftve.settings.GetSettingDataOutput;
import com.fireos.sdk.ftve.settings.SetResult;
import com.fireos.sdk.ftve.settings.SetSettingDataInput;
import com.fireos.sdk.ftve.settings.SetSettingDataOutput;
import com.fireos.sdk.ftve.settings.client.FSFClient;
import com.fireos.sdk.ftve.settings.client.FSFClientHelper;
import com.fireos.sdk.ftve.settings.model.SettingData;
import com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeInput;
import com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeOutput;
import com.fireos.sdk.ftve.settings.provider.SettingsProvider;
import com.fireos.sdk.ftve.settings.util.SettingsTreeReader;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

public class AccessibilityFSFProvider extends SettingsProvider {

    public static final String TAG = Utils.getSafeTag(AccessibilityFSFProvider.class.getSimpleName());

    public FSFClientHelper fsfClientHelper;

    public SettingsTreeReader settingsTreeReader;

    public AccessibilitySettings accessibilitySettings;

    @Override
    public final void onCreate() {
        Log.d(TAG, "onCreate()");

        super.onCreate();
        // The connect here is paired with the disconnect in onDestroy, so the client stays open
        // for the provider's whole lifetime.
        fsfClientHelper = new FSFClientHelper(new FSFClient(this));
        fsfClientHelper.connect();
        settingsTreeReader = new SettingsTreeReader(this);
        this.accessibilitySettings = new AccessibilitySettings();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // fsfClientHelper is only assigned in onCreate, so this call relies on onCreate having
        // completed.
        fsfClientHelper.disconnect();
    }

    @Override
    public final RequestSettingsTreeOutput requestSettingsTree(RequestSettingsTreeInput requestSettingsTreeInput) {
        Log.d(TAG, "requestSettingsTree()");

        // The tree is re-read from the raw resource on every request rather than cached.
        return RequestSettingsTreeOutput.builder().addSettingsTree(settingsTreeReader.readTree(R.raw.accessibility_settings_tree)).build();
    }

    @Override
    public GetSettingDataOutput getSettingData(@NonNull GetSettingDataInput getSettingDataInput) {
        Log.d(TAG, "getSettingData()");

        return GetSettingDataOutput.builder().addSettingData(constructSettingData(getSettingDataInput)).build();
    }

    @Override
    public SetSettingDataOutput setSettingData(@NonNull SetSettingDataInput setSettingDataInput) {
        Log.d(TAG, "setSettingData()");

        return SetSettingDataOutput.builder().addSetResults(constructSetResult(setSettingDataInput)).build();
    }

    private List<SettingData> constructSettingData(@NonNull GetSettingDataInput getSettingDataInput) {
        // Ids that findEnumByString cannot match are filtered out without error, so the result can
        // be shorter than the request. For example, three ids with one unknown yield two
        // SettingData entries, and the count logged below is 2.
        List<SettingData> settingDataList = getSettingDataInput.getSettingIds().stream()
                .peek(settingId -> Log.d(TAG, "get setting data for setting id: " + settingId))
                .map(settingId -> accessibilitySettings.findEnumByString(settingId))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(e -> e.getSettingData(this))
                .collect(Collectors.toList());

        String settingsCountLog = "Count of settings being returned:" + settingDataList.size();
        Log.d(TAG, settingsCountLog);

        return settingDataList;
    }

    private List<SetResult> constructSetResult(@NonNull SetSettingDataInput setSettingDataInput) {
        // Only the values of the actions map are used and its keys are ignored. Each value gets a
        // fresh function built with this provider and 1, and its result is cast to SetResult, so a
        // different return type would throw ClassCastException.
        return setSettingDataInput.getActions().values().stream().map(e -> (SetResult) new FeatureLoadOrSettingActionFunction(this, 1).apply(e)).collect(Collectors.toList());
    }
}
