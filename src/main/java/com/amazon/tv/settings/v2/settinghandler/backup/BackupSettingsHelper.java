/*
 * Collects the current value of each requested setting as a BackupSettingInfo, turning every value
 * into a string. Most keys are read through the handler that SettingHandlerFactory returns for
 * them. Metric units, data alert, locale and the two advanced audio keys are read or formatted
 * separately, and some keys are skipped on smart TVs. For metric units, the calling thread waits
 * on a CountDownLatch while callbacks write the Alexa settings and the non-member status into
 * shared fields.
 */
package com.amazon.tv.settings.v2.settinghandler.backup;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.alexa.AlexaSettingHelper;
import com.amazon.tv.settings.v2.alexa.CachedAlexaSettings;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.display_sounds.DisplayAndSoundsSettingHelper;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.DataAlertInfo;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.MetricUnitsSettingHandler;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to collect the current setting values for backup.
 */
public final class BackupSettingsHelper {
    public static final String TAG = Utils.getSafeTag("BackupSettingsHelper");

    /**
     * The timeout in milliseconds for waiting on alexa settings and non-member mode status.
     */
    public static final Integer ALEXA_SETTINGS_LATCH_TIMEOUT = 2_500;

    /**
     * Passed to every handler's getSetting call and to the non-member mode check.
     */
    public final Context mAppContext;

    public final DisplayAndSoundsSettingHelper mDisplayAndSoundsSettingHelper;

    public final SettingHandlerFactory mSettingHandlerFactory;

    /**
     * Created once in the constructor; getSettings appends to this list and returns the same
     * instance, so entries from earlier calls stay in it.
     */
    public final ArrayList<BackupSettingInfo> mBackupSettingInfoList;

    /**
     * Written from the callbacks during the metric units lookup and read after the latch wait.
     * Metric units is backed up only when this is false.
     */
    public boolean mIsNonMemberMode;

    /**
     * Set only by a successful Alexa settings callback, then handed to the metric units handler
     * before its value is read.
     */
    public CachedAlexaSettings mCachedAlexaSettings;

    public BackupSettingsHelper(final Context appContext) {
        mAppContext = appContext;
        mSettingHandlerFactory = SettingHandlerFactory.getInstance();
        mDisplayAndSoundsSettingHelper = new DisplayAndSoundsSettingHelper(appContext);
        mBackupSettingInfoList = new ArrayList<>();
    }

    /**
     * Retrieves current value for the given setting keys
     * @param settingKeyList The list of setting keys
     */
    public final ArrayList<BackupSettingInfo> getSettings(final ArrayList<SettingKey> settingKeyList) {
        // Keys are handled in list order. A key that is skipped or that fails simply adds no
        // entry, so the result can be shorter than the input.
        for (final SettingKey settingKey : settingKeyList) {
            Object settingValue = null;
            // Cases that end in continue handle the key completely. Cases that break fall through
            // to the shared handler lookup after the switch.
            switch (settingKey) {
            // Special treatment for metric units
                case METRIC_UNITS:
                    // A count of one is enough because each callback path counts down exactly
                    // once: on failure, on success when not Utils.is3PSmartTV(), or when the
                    // non-member check reports back.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    final MetricUnitsSettingHandler metricUnitsHandler =
                            (MetricUnitsSettingHandler) SettingHandlerFactory.getInstance().getHandler(
                                    SettingKey.METRIC_UNITS);
                    final AlexaSettingHelper helper = new AlexaSettingHelper();
                    final NonMemberModeQueryCallback nonMemberModeCallback =
                            new NonMemberModeQueryCallback() {
                                @Override
                                public void onNonMemberStatusAvailable(final boolean isInNonMemberMode) {
                                    mIsNonMemberMode = isInNonMemberMode;
                                    countDownLatch.countDown();
                                }
                            };

                    final Callback getAlexaSettingCallback = new Callback() {
                        @Override
                        public void onSuccess(final Object cachedAlexaSetting) {
                            mCachedAlexaSettings = (CachedAlexaSettings) cachedAlexaSetting;
                            // The flag is preset to true here, so if the non-member check does not
                            // answer before the timeout, metric units is left out of the backup.
                            if (Utils.is3PSmartTV()) {
                                mIsNonMemberMode = true;
                                Utils.checkNonMemberMode(mAppContext, nonMemberModeCallback);
                            } else {
                                mIsNonMemberMode = false;
                                countDownLatch.countDown();
                            }
                        }

                        @Override
                        public void onFailure() {
                            countDownLatch.countDown();
                        }
                    };
                    helper.getAlexaSetting(getAlexaSettingCallback);

                    try {
                        Log.i(TAG, "Waiting for retrieving alexa settings and non-member mode status");
                        // On timeout the code still goes on and uses whatever state the callbacks
                        // have set by then.
                        if (!countDownLatch.await(ALEXA_SETTINGS_LATCH_TIMEOUT, TimeUnit.MILLISECONDS)) {
                            Log.e(TAG, "Count down latch timed out; aborting");
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Exception in the countdown latch", e);
                    }

                    if (!mIsNonMemberMode && mCachedAlexaSettings != null) {
                        // The handler must be given the cached Alexa settings before getSetting is
                        // called, since its value comes from them.
                        metricUnitsHandler.mCachedAlexaSettings = mCachedAlexaSettings;
                        mBackupSettingInfoList.add(BackupSettingInfo.builder()
                                .settingKey(SettingKey.METRIC_UNITS)
                                .settingValue(metricUnitsHandler.getSetting(mAppContext).toString())
                                .build());
                    }
                    // Skips the shared lookup below, because metric units has either been added
                    // here or deliberately left out.
                    continue;
                case SET_DATA_ALERT:
                    final DataAlertInfo dataAlertInfo = (DataAlertInfo) mSettingHandlerFactory.getHandler(
                            SettingKey.SET_DATA_ALERT).getSetting(mAppContext);
                    // Both parts are required. For example, with only a limit value and no cycle
                    // start date, nothing is stored for this key.
                    if (dataAlertInfo.getDataLimitValue() == null
                            || dataAlertInfo.getCycleStartDate() == null) {
                        continue;
                    }
                    // Stored as limit then start date joined by a slash, so a limit of 5 and a
                    // start date of 1 give "5/1".
                    settingValue = dataAlertInfo.getDataLimitValue() + "/" + dataAlertInfo.getCycleStartDate();
                    mBackupSettingInfoList.add(BackupSettingInfo.builder()
                            .settingKey(SettingKey.SET_DATA_ALERT)
                            .settingValue(settingValue.toString())
                            .build());
                    continue;
                case LOCALE:
                    LocaleSetting localeSetting = (LocaleSetting) mSettingHandlerFactory
                            .getHandler(SettingKey.LOCALE)
                            .getSetting(mAppContext);
                    if (localeSetting == null) {
                        continue;
                    }
                    // The primary locale's language tag comes first, then a slash, then the
                    // secondary locales code, so a primary of en-US gives "en-US/" followed by
                    // that code.
                    settingValue = localeSetting.primaryLocale.toLanguageTag() + "/"
                            + localeSetting.getSecondaryLocalesCode();
                    Log.i(TAG, "Backing up locale setting value to " + settingValue);
                    mBackupSettingInfoList.add(BackupSettingInfo.builder()
                            .settingKey(SettingKey.LOCALE)
                            .settingValue(settingValue.toString())
                            .build());
                    continue;
                case VOLUME_LEVELER:
                case DIALOGUE_ENHANCER:
                    // Only devices that are not smart TVs and that support advanced audio settings
                    // back these up. Unlike the shared path below, an exception here is not
                    // caught.
                    if (!Utils.isSmartTv(mAppContext)
                            && mDisplayAndSoundsSettingHelper.isDeviceSupportAdvancedAudioSettings()) {
                        settingValue = mSettingHandlerFactory.getHandler(settingKey).getSetting(mAppContext);
                        mBackupSettingInfoList.add(BackupSettingInfo.builder()
                                .settingKey(settingKey)
                                .settingValue(settingValue != null ? settingValue.toString() : null)
                                .build());
                    }
                    continue;
                case NAVIGATION_SOUNDS:
                    // Smart TVs skip navigation sounds; all other devices continue to the shared
                    // lookup.
                    if (Utils.isSmartTv(mAppContext)) {
                        continue;
                    }
                    break;
                default:
                    break;
            }
            // In the shared path, an exception from the handler is logged and only that key is
            // dropped; the loop moves on to the next key.
            try {
                settingValue = mSettingHandlerFactory.getHandler(settingKey).getSetting(mAppContext);
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while getting value for setting: "
                        + settingKey, e);
                continue;
            }
            // A null value is kept as an entry with a null string instead of being dropped.
            mBackupSettingInfoList.add(BackupSettingInfo.builder()
                    .settingKey(settingKey)
                    .settingValue(settingValue != null ? settingValue.toString() : null)
                    .build());
        }
        return mBackupSettingInfoList;
    }
}
