/*
 * Settings-framework provider service that exposes the sleep timer choices and lets the caller
 * start or cancel the device sleep timer. Each get or set request is a list of inputs, mapped
 * one-to-one and in order to outputs. Setting ids are resolved to SleepTimerOption by a linear
 * search over the enum. The SleepTimer created in onCreate supplies the display text and performs
 * each set and cancel, and it is released in onDestroy. Every request method therefore depends on
 * being called between those two.
 */
package com.amazon.tv.settings.v2.provider;

import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.sleep.SleepTimer;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingsframework.GetChildrenSettingsInputData;
import com.amazon.tv.settingsframework.GetChildrenSettingsOutputData;
import com.amazon.tv.settingsframework.GetSettingsInputData;
import com.amazon.tv.settingsframework.GetSettingsOutputData;
import com.amazon.tv.settingsframework.SetSettingsInputData;
import com.amazon.tv.settingsframework.SetSettingsOutputData;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.UiUpdateType;
import com.amazon.tv.settingsframework.models.ChildrenSettingData;
import com.amazon.tv.settingsframework.models.ChildrenSettingInput;
import com.amazon.tv.settingsframework.models.ChildrenSettingOutput;
import com.amazon.tv.settingsframework.models.SetSettingInput;
import com.amazon.tv.settingsframework.models.SetSettingOutput;
import com.amazon.tv.settingsframework.models.SettingInput;
import com.amazon.tv.settingsframework.models.SettingOuput;
import com.amazon.tv.settingsframework.provider.SettingsProviderService;
import com.amazon.tv.settingsframework.utils.SDKUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SleepTimerProvider extends SettingsProviderService {
    public static final String TAG = Utils.getSafeTag("SleepTimerProvider");
    /**
     * Setting id that cancels the running timer instead of selecting a duration; it matches none
     * of the option ids.
     */
    private static final String QS_SLEEP_TIMER = "qs_sleep_timer";
    /**
     * Null before onCreate and after onDestroy; every get and set path dereferences it.
     */
    public SleepTimer mSleepTimer;

    /**
     * Each option pairs a duration in minutes with the setting id the framework sends and a string
     * resource; NOW has duration 0. Enum order is the order in which the children are listed.
     */
    public enum SleepTimerOption {
        NOW(0, "sleep_timer_now", R.string.sleep_now),
        FIVE_MIN(5, "sleep_timer_5", R.string.sleep_5),
        TEN_MIN(10, "sleep_timer_10", R.string.sleep_10),
        FIFTEEN_MIN(15, "sleep_timer_15", R.string.sleep_15),
        THIRTY_MIN(30, "sleep_timer_30", R.string.sleep_30),
        SIXTY_MIN(60, "sleep_timer_60", R.string.sleep_60),
        NINETY_MIN(90, "sleep_timer_90", R.string.sleep_90),
        ONE_TWENTY_MIN(120, "sleep_timer_120", R.string.sleep_120),
        ONE_FIFTY_MIN(150, "sleep_timer_150", R.string.sleep_150),
        ONE_EIGHTY_MIN(180, "sleep_timer_180", R.string.sleep_180),
        TWO_FORTY_MIN(240, "sleep_timer_240", R.string.sleep_240);

        public final int durationMinutes;
        public final String settingId;
        public final int stringResId;

        SleepTimerOption(
                final int durationMinutes,
                final String settingId,
                final int stringResId) {
            this.settingId = settingId;
            this.durationMinutes = durationMinutes;
            this.stringResId = stringResId;
        }
    }

    @Override
    public final void registerListener() {
        // No-op
    }

    @Override
    public final void deregisterListener() {
        // No-op
    }

    @Override
    public final GetSettingsOutputData getSettingsData(GetSettingsInputData params) {
        // One output per input, in the same order; an unknown id still yields an output, marked
        // FAILURE.
        List<SettingOuput> outputList = params.getSettingInputList().stream()
                .map(this::getSettingOutputForSetting)
                .collect(Collectors.toList());

        return new GetSettingsOutputData(outputList);
    }

    // Every sleep option is reported as a child setting with its display value.
    @Override
    public final GetChildrenSettingsOutputData getChildrenSettingsData(GetChildrenSettingsInputData getChildrenSettingsInputData) {
        // The filter ignores each element and only checks SDK support, so when the SDK lacks the
        // children switch-list parameter the result is an empty list rather than an error.
        List<ChildrenSettingOutput> outputList =
            getChildrenSettingsInputData.getChildrenSettingInputList().stream()
                .filter(unused -> SDKUtils.supportsParamChildrenSettingSwitchList())
                .map(this::getChildrenSettingOutputForSetting).collect(Collectors.toList());
        return new GetChildrenSettingsOutputData(outputList);
    }

    private ChildrenSettingOutput getChildrenSettingOutputForSetting(ChildrenSettingInput input) {
        ChildrenSettingOutput.Builder childrenSettingOutputBuilder =
            new ChildrenSettingOutput.Builder();

        // The parent id is echoed back so the caller can match this output to its request; the
        // children list itself is the same for every parent.
        childrenSettingOutputBuilder.setParentSettingId(input.getParentSettingId());

        List<ChildrenSettingData> settingOutputList = Arrays.stream(SleepTimerOption.values())
            .map(this::getChildrenSettingDataForSetting).collect(Collectors.toList());

        childrenSettingOutputBuilder.setChildrenSettingListInfo(settingOutputList);
        return childrenSettingOutputBuilder.build();
    }

    /**
     * Display text comes from the sleep timer for the option's minutes; for example, FIVE_MIN asks
     * for the name of 5.
     */
    public ChildrenSettingData getChildrenSettingDataForSetting(SleepTimerOption sleepTimerSetting) {
        Log.d(TAG, "getChildrenSettingDataForSetting: " + sleepTimerSetting);

        ChildrenSettingData.Builder childrenSettingDataBuilder = new ChildrenSettingData.Builder();
        childrenSettingDataBuilder.setSettingId(sleepTimerSetting.settingId);
        childrenSettingDataBuilder.setValue(mSleepTimer.getDisplayName(sleepTimerSetting.durationMinutes));
        return childrenSettingDataBuilder.build();
    }

    private SettingOuput getSettingOutputForSetting(SettingInput input) {
        SettingOuput.Builder settingOutputBuilder = new SettingOuput.Builder();
        final String settingId = input.getSettingId();
        settingOutputBuilder.setSettingId(settingId);
        SleepTimerOption sleepTimerSetting = null;

        // A null or unmatched id leaves sleepTimerSetting null, because equals on the option's id
        // returns false, and the output then reports FAILURE.
        for (SleepTimerOption option : SleepTimerOption.values()) {
            if (option.settingId.equals(settingId)) {
                sleepTimerSetting = option;
                break;
            }
        }

        if (sleepTimerSetting != null) {
            // On success the value is only the display name for the option's duration.
            final String value = mSleepTimer.getDisplayName(sleepTimerSetting.durationMinutes);
            settingOutputBuilder.setStatus(Status.SUCCESS).setValue(value);
        } else {
            settingOutputBuilder.setStatus(Status.FAILURE);
        }

        return settingOutputBuilder.build();
    }

    @Override
    public final SetSettingsOutputData setSettingsValue(SetSettingsInputData setSettingsInputData) {
        List<SetSettingOutput> outputList = setSettingsInputData.getSetSettingInputList().stream()
                .map(this::setSettingOutputForSetting)
                .collect(Collectors.toList());

        return new SetSettingsOutputData(outputList);
    }

    private SetSettingOutput setSettingOutputForSetting(SetSettingInput input) {
        SetSettingOutput.Builder settingOutputBuilder = new SetSettingOutput.Builder();
        final String settingId = input.getSettingId();
        settingOutputBuilder.setSettingId(settingId);

        // Checked before the option lookup because this id matches no option. Cancelling reports
        // SUCCESS and asks the UI to refresh its layout.
        if (QS_SLEEP_TIMER.equals(settingId)) {
            mSleepTimer.cancelSleep();
            settingOutputBuilder.setStatus(Status.SUCCESS).setUiUpdateType(UiUpdateType.REFRESH_LAYOUT);
            return settingOutputBuilder.build();
        }

        SleepTimerOption sleepTimerSetting = null;
        for (SleepTimerOption option : SleepTimerOption.values()) {
            if (option.settingId.equals(settingId)) {
                sleepTimerSetting = option;
                break;
            }
        }

        // Unknown ids change nothing and ask for no UI update.
        if (sleepTimerSetting == null) {
            settingOutputBuilder.setStatus(Status.FAILURE).setUiUpdateType(UiUpdateType.NO_UPDATE);
            return settingOutputBuilder.build();
        }

        // For example, sleep_timer_30 calls setSleep(30), and sleep_timer_now calls setSleep(0).
        mSleepTimer.setSleep(sleepTimerSetting.durationMinutes);
        settingOutputBuilder.setStatus(Status.SUCCESS).setUiUpdateType(UiUpdateType.REFRESH_LAYOUT);
        return settingOutputBuilder.build();
    }

    @Override
    public final void onCreate() {
        Log.d(TAG, "onCreate");
        // The base service is initialised before the SleepTimer is built with this service.
        super.onCreate();
        mSleepTimer = new SleepTimer(this);
    }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // The null check makes a second onDestroy, or one without a prior onCreate, harmless;
        // callbacks are unbound before the reference is dropped.
        if (mSleepTimer != null) {
            mSleepTimer.unbindCallbacks();
            mSleepTimer = null;
        }
    }
}
