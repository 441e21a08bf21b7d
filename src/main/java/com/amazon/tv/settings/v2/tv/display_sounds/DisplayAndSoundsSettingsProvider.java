/*
 * Serves a settings tree and one boolean IR LED setting to the settings framework, reading and
 * toggling the LED through AmazonIrLedManager. onCreate connects the FSFClientHelper, builds the
 * tree reader, looks up the LED manager and system config, and joins DeviceConfig's listener list;
 * onDestroy undoes the connection and the registration. mIsLedEnabled is the shared cache:
 * getSettingData and setSettingData refresh it from the manager, while getIrLedSettingData and
 * onConfigChange report whatever value it last held.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.util.Log;

import com.amazon.android.display.AmazonIrLedManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.util.Utils;
import com.fireos.sdk.ftve.settings.GetSettingDataInput;
import com.fireos.sdk.ftve.settings.GetSettingDataOutput;
import com.fireos.sdk.ftve.settings.SetResult;
import com.fireos.sdk.ftve.settings.SetSettingDataInput;
import com.fireos.sdk.ftve.settings.SetSettingDataOutput;
import com.fireos.sdk.ftve.settings.client.FSFClient;
import com.fireos.sdk.ftve.settings.client.FSFClientHelper;
import com.fireos.sdk.ftve.settings.model.Action;
import com.fireos.sdk.ftve.settings.model.BooleanSettingData;
import com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeInput;
import com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeOutput;
import com.fireos.sdk.ftve.settings.provider.SettingsProvider;
import com.fireos.sdk.ftve.settings.util.SettingsTreeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

public class DisplayAndSoundsSettingsProvider extends SettingsProvider implements DeviceConfig.RseConfigChangeListener {
    public static final String TAG = Utils.getSafeTag("DisplayAndSoundsSettingsProvider");

    private static final String SETTING_ID_IR_LED = "ir_led_setting";

    public AmazonIrLedManager mIrLedManager;

    /**
     * Cached LED state, false until a get or set reads the manager, so a config change before
     * either of them reports the LED as off.
     */
    public boolean mIsLedEnabled = false;

    public FSFClientHelper mFSFClientHelper;
    public SettingsTreeReader mSettingsTreeReader;
    public SystemConfig mSystemConfig;


    @Override
    public final void onCreate() {
        super.onCreate();

        mFSFClientHelper = new FSFClientHelper(new FSFClient(this));
        mFSFClientHelper.connect();
        mSettingsTreeReader = new SettingsTreeReader(this);
        mIrLedManager = AmazonIrLedManager.getAmazonIrLedManager(getApplicationContext());

        mSystemConfig = DeviceConfig.getSystemConfig(getApplicationContext());

        // Registered last, once the helper and the config exist, because onConfigChange uses both
        // of them.
        DeviceConfig.mRegisteredListeners.add(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mFSFClientHelper.disconnect();

        // Removing the provider stops DeviceConfig from calling onConfigChange on it after its
        // helper has disconnected.
        DeviceConfig.mRegisteredListeners.remove(this);
    }

    public final RequestSettingsTreeOutput requestSettingsTree(final RequestSettingsTreeInput requestSettingsTreeInput) {
        Log.d(TAG, "request Settings Tree");

        // The tree is read from the raw resource on every request; nothing here keeps it between
        // calls.
        return RequestSettingsTreeOutput.builder()
                .addSettingsTree(mSettingsTreeReader.readTree(R.raw.settings_tree))
                .build();
    }

    public GetSettingDataOutput getSettingData(@NonNull final GetSettingDataInput getSettingDataInput) {
        Log.d(TAG, "get Setting Data");
        List settingDataList = new ArrayList<>();

        // The double cast turns the untyped id list into List<String> without a check. Ids other
        // than the IR LED id, or the LED id while showIrLedSettings is false, add nothing, so the
        // output can be empty.
        for (String settingId : (List<String>) (List) getSettingDataInput.getSettingIds()) {
            Log.d(TAG, "getting settings data for setting id " + settingId);
            if (mSystemConfig.showIrLedSettings && SETTING_ID_IR_LED.equals(settingId)) {
                // Re-reads the hardware so the returned value and the cache agree: a manager state
                // of 1 gives true, any other value gives false.
                mIsLedEnabled = mIrLedManager.getIrLedState() == 1;
                Log.d(TAG, "Is led enabled? " + mIsLedEnabled);
                settingDataList.add(getIrLedSettingData());
            }

        }
        Log.d(TAG, "end of get Setting Data " + settingDataList.size());

        return GetSettingDataOutput.builder()
                .addSettingData(settingDataList)
                .build();
    }

    /**
     * Builds the LED entry from the cached mIsLedEnabled without querying the manager, so a caller
     * that needs a current value must refresh the cache first.
     */
    public final BooleanSettingData getIrLedSettingData() {
        return ((BooleanSettingData.Builder) BooleanSettingData.builder()
                .withSettingId(SETTING_ID_IR_LED)
                .withTitle(getString(R.string.ir_led_setting_title))
                .withDescription(getString(R.string.ir_led_setting_description))
                .withVisibility(0))
                .withValue(mIsLedEnabled)
                .withOffString(getString(R.string.ir_led_setting_boolean_off))
                .withOnString(getString(R.string.ir_led_setting_boolean_on))
                .build();
    }

    public SetSettingDataOutput setSettingData(@NonNull final SetSettingDataInput setSettingDataInput) {
        Log.d(TAG, "set Setting Data");
        List<SetResult> setResultList = new ArrayList<>();

        // Each action on the LED id flips the state, whatever else the action carries: with the
        // cache true, currentState is 1 and (1 + 1) % 2 writes 0; with the cache false, (0 + 1) %
        // 2 writes 1. Two LED actions in one request cancel out, and actions for other ids produce
        // no SetResult.
        for (Action action : (Collection<Action>) (Collection) setSettingDataInput.getActions().values()) {
            final String settingId = action.getSettingId();
            if (SETTING_ID_IR_LED.equals(settingId)) {
                final int currentState = mIsLedEnabled ? 1 : 0;
                mIrLedManager.setIrLedState((currentState + 1) % 2);
                // The cache is taken from the manager after the write rather than from the value
                // written, so it holds what the hardware reports.
                mIsLedEnabled = mIrLedManager.getIrLedState() == 1;
                Log.d(TAG, "Updating LED state to " + mIrLedManager.getIrLedState());
                setResultList.add(SetResult.builder()
                        .withSettingId(settingId)
                        .withResult(0)
                        .build());
            }
        }
        Log.d(TAG, "end of set Setting Data " + setResultList.size());
        return SetSettingDataOutput.builder()
                .addSetResults(setResultList)
                .build();
    }

    @Override
    public final void onConfigChange() {
        // The config is reloaded first so later getSettingData calls see the new showIrLedSettings
        // flag; the pushed LED entry uses the cached state, not a new read.
        mSystemConfig = DeviceConfig.getSystemConfig(getApplicationContext());
        final List settingDataChanges = new ArrayList<>();

        // update only the IR state change;
        settingDataChanges.add(getIrLedSettingData());
        mFSFClientHelper.notifySettingsDataChangedWithRetry(settingDataChanges);
    }

}
