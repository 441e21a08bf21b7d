/*
 * Builds and drives the device preferences screen. The screen is a root header whose children are
 * assembled on demand by layout getters that draw on many helper layout and preference objects,
 * and click callbacks route each action, switch, header and selection id to the helper that owns
 * it or handle it inline. onCreate builds every helper and the action-id-to-time-zone map before
 * the base onCreate runs, and the time zone getters, getSelectedTimeZoneActionId and
 * onSelectionItemClicked all rely on that map. onStart and onStop pair the ACR content observer,
 * the core settings service binding and the ad id manager connection. Results that arrive through
 * callbacks, such as fetched settings and browser or FreeviewPlayHD availability, trigger a
 * refresh of the root layout getter.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.amazon.adidmanager.manager.AmazonAdIdManager;
import com.amazon.android.service.ledmanager.FireTvLedManager;
import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.i18nadapter.TimeZoneGroup;
import com.amazon.i18nadapter.TimeZoneGroupUtil;
import com.amazon.i18nadapter.TimeZoneUtil;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.parentalcontrols.sdk.PCONPermissionsReceiver;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.CachedAlexaSettings;
import com.amazon.tv.settings.v2.alexa.SettingChangeHandler;
import com.amazon.tv.settings.v2.alexa.TimezoneUpdateService;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.preferences.details.TimeZoneDetailsFragment;
import com.amazon.tv.settings.v2.tv.preferences.details.TimeZoneSettingsDetailsFragment;
import com.amazon.tv.settings.v2.tv.preferences.details.YourAdvertisingIdDetailsFragment;
import com.amazon.tv.settings.v2.tv.preferences.privacy.ACRSettingLayout;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingLayout;
import com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings.PactSettingLayoutManager;
import com.amazon.tv.settings.v2.tv.preferences.security.SecuritySettingsLayout;
import com.amazon.tv.settings.v2.tv.preferences.security.WifiNotificationsSettingLayout;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.util.UserLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class PreferencesActivity extends SettingsLayoutActivity implements NonMemberModeQueryCallback {
    public static final String TAG = Utils.getSafeTag("PreferencesAct");

    /**
     * Single-element, unmodifiable list handed to the root header in createLayout as the intent
     * actions that header answers to.
     */
    public static final List<String> PREFERENCES_INTENT_ACTIONS = Collections.unmodifiableList(
        new ArrayList<String>() {{ add("com.amazon.device.settings.action.PREFERENCES"); }});

    /**
     * Index of the last time zone region header clicked, computed in onHeaderClicked as node id
     * minus 2000. It is written to the global time_zone_region setting after a world time zone is
     * chosen. Being static, it is shared by every instance in the process.
     */
    public static int sSelectedRegion = 0;

    /**
     * Launched by the OEM privacy entry, which the root menu adds only when
     * Utils.isOEMSupportsIntent accepts this intent.
     */
    public static final Intent OEM_PRIVACY_SETTINGS_INTENT = new Intent(
        "com.amazon.ftv.settings.action.OEM_Privacy");

    /**
     * Target of the data monitoring entry, shown only when Utils.isDataMonitoringSettingSupported
     * holds.
     */
    public static final Intent DATA_MONITORING_INTENT =
        new Intent("com.amazon.device.settings.action.DATA_MONITOR");

    /**
     * Target of the language entry, added only when Utils.isLanguageSettingSupported holds.
     */
    public static final Intent LANGUAGE_SELECT_INTENT =
        new Intent("com.amazon.device.settings.action.LANGUAGE");

    /**
     * Broadcast to the calling user once a postal code write succeeds; see
     * mPostalCodeSetPrefsCallback.
     */
    public static final Intent POSTAL_CODE_CHANGE_INTENT_ACTION =
        new Intent("com.amazon.tv.action.POSTAL_CODE_CHANGE");

    /**
     * Action ids for the US time zone list, parallel to R.array.timezone_ids_us and
     * TIME_ZONE_US_METRIC_NAME_ARRAY, so entry i of each describes the same zone. onCreate indexes
     * this array by position in the resource array, so that resource must hold at most 11 ids. The
     * ids lie between 601 and 615, below the 2001-and-up range used for world time zones.
     */
    public static final int TIME_ZONE_US_ACTION_ID_ARRAY[] = new int[] {
        601, 602, 603, 604, 605, 606, 607, 608, 609, 614, 615
    };

    /**
     * Metric names for the US time zone items. Each name is attached to the selection item at the
     * same index in mTimeZoneLayoutGetter, so only its position ties it to a zone.
     */
    public static final String TIME_ZONE_US_METRIC_NAME_ARRAY[] = new String[] {
        "time_zone_pacific_midway_key", "time_zone_pacific_honolulu_key",
        "time_zone_america_anchorage_key", "time_zone_america_phoenix_key",
        "time_zone_america_los_angeles_key", "time_zone_america_denver_key",
        "time_zone_pacific_chicago_key", "time_zone_pacific_new_york_key",
        "time_zone_pacific_barbados_key", "time_zone_pacific_majuro_key",
        "time_zone_pacific_guam_key"
    };

    /**
     * Matches one forward slash or one hyphen.
     */
    public static final Pattern FRWD_SLASH_OR_DASH = Pattern.compile("[/-]");
    /**
     * One background thread shared by every instance. The global and secure settings helpers built
     * in onCreate submit their writes here, so those writes run one at a time in submission order.
     */
    private static final ExecutorService sSettingsWriteExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps each selectable time zone action id to its zone id. It is filled in onCreate and read
     * when building the US list, when choosing the preselected item and when a selection is
     * clicked.
     */
    public SparseArray<String> mActionIdTimeZoneMap;
    /**
     * Created in onCreate only when isStreamlineFOS holds. It hands the connected manager to the
     * privacy layout and clears both references on disconnect.
     */
    public AmazonAdIdManager.ServiceStateListener mAdIdServiceStateListener;
    public CachedAlexaSettings mAlexaSettings;
    /**
     * Created in onStart and disconnected in onStop, under the same isStreamlineFOS check that
     * creates its listener.
     */
    public AmazonAdIdManager mAmazonAdIdManager;
    public BrowserPreference mBrowserPreference;
    public ContentResolver mContentResolver;
    public Context mContext;
    public DateAndTimeSyncPreference mDateAndTimeSyncPreference;
    public DeviceInfo mDeviceInfo;
    public EnergySaveSettingLayout mEnergySaveSettingLayout;
    public FeaturedContentPreference mFeaturedContentPreference;
    public FreeviewPlayHDPreference mFreeviewPlayHDPreference;
    /**
     * Set from fetched settings in updateAlexaSettings. Together with mIsNonMemberMode it decides
     * whether the metric units entry is shown.
     */
    public boolean mIsAlexaEnabled;
    /**
     * When true, the root menu holds only the privacy and parental controls entries, and the root
     * header gets no details text.
     */
    public boolean mIsMultiModelFTVDevice;
    /**
     * Starts true when Utils.is3PSmartTV holds, until onNonMemberStatusAvailable reports a member.
     * Only onCreate sets it to true.
     */
    public boolean mIsNonMemberMode;
    /**
     * Read once in onCreate. It gates the featured content entry and is passed to the privacy
     * layout.
     */
    public boolean mIsRegistered;
    public MetricUnitsSettingLayout mMetricUnitsSettingLayout;
    public NotificationSettingLayout mNotificationSettingLayout;
    public ParentalControlsSettingLayout mParentalControlSettingLayout;
    public PowerLedSettingIngressLayout mPowerLedSettingIngressLayout;
    public PowerLedSettingLayout mPowerLedSettingLayout;
    public PowerLedStateLayout mPowerLedStateLayout;
    public PrivacySettingLayout mPrivacySettingLayout;
    public SecuritySettingsLayout mSecuritySettingLayout;
    /**
     * Handler for the DEVICE_USAGE_DATA setting, read in onHeaderClicked to report the marketing
     * switch state.
     */
    public SettingHandler<Integer> mSettingHandler;
    /**
     * Core settings service binder. It is non-null only between onServiceConnected and
     * onServiceDisconnected.
     */
    public ISettingsCoreService mSettingsCoreService;
    public ShutdownTimerPreference mShutdownTimerPreference;
    public SyncRecentContentPreference mSyncRecentContentPreference;
    /**
     * Handler tied to the looper of the thread that constructs the activity. Callbacks post UI
     * work through it.
     */
    public final Handler mMainHandler = new Handler();

    /**
     * Result of a postal code write. Neither branch assumes it runs on the main thread: failure
     * posts its toast through mMainHandler, and success moves AccountHelpers.updateAudiState onto
     * a background executor.
     */
    public final Callback<Void> mPostalCodeSetPrefsCallback =
        new Callback<Void>() {
            @Override
            public void onFailure() {
                Log.w(TAG, "Failed to set postal code");
                // The message string is resolved before posting, so the Runnable only has to show
                // it.
                final String error = getString(R.string.alexa_postal_code_update_failed_msg);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toast(PreferencesActivity.this, error);
                    }
                });
                // After a failed write the settings are fetched again; on success that fetch also
                // refreshes the root layout.
                updateAlexaSettings();
            }

            @Override
            public void onSuccess(Void result) {
                Log.i(TAG, "Successfully set postal code, "
                    + "broadcasting postal code change intent.");
                // Sent as the process's own user handle, so only receivers running for that user
                // get it.
                sendBroadcastAsUser(POSTAL_CODE_CHANGE_INTENT_ACTION, android.os.Process.myUserHandle());
                AsyncTaskManager.getExecutor(2, false).execute(new Runnable() {
                        @Override
                        public void run() {
                            AccountHelpers.updateAudiState(mContext);
                        }
                    });
            }
        };

    /**
     * Shares one core service binder with mPowerLedStateLayout and mDateAndTimeSyncPreference by
     * writing it into their fields. Those helpers see null before the connection is made and again
     * after it drops, and cases 10 and 20 of onSwitchClicked check for that.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "Connected to core settings service.");
            mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            mPowerLedStateLayout.mSettingsCoreService = mSettingsCoreService;
            mDateAndTimeSyncPreference.mSettingsCoreService = mSettingsCoreService;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "Disconnected from core settings service.");
            mSettingsCoreService = null;
            mPowerLedStateLayout.mSettingsCoreService = null;
            mDateAndTimeSyncPreference.mSettingsCoreService = null;
        }
    };

    // Layout getter for the root preference menu.
    public final Layout.LayoutGetter mPreferencesLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            // Runs each time the root layout is built or refreshed, so entries appear or vanish as
            // the checks below change. Entries are added in the order they are displayed.
            Layout layout = new Layout();
            // Multi-model devices get a reduced menu of two entries and skip every check below.
            if (mIsMultiModelFTVDevice) {
                layout.add(mPrivacySettingLayout.mLayoutGetter);
                layout.add(mParentalControlSettingLayout.mLayoutGetter);
            } else {
                Resources res = getResources();
                layout.add(mParentalControlSettingLayout.mLayoutGetter);
                // Capability checks go through each helper's own DeviceInfo, which is the instance
                // stored in mDeviceInfo by onCreate.
                if (mEnergySaveSettingLayout.mDeviceInfo.mDeviceCapabilityProvider
                        .isSupported(Capability.ENERGY_SAVE_SETTING)) {
                    layout.add(mEnergySaveSettingLayout.mLayoutGetter);
                }
                if (mPowerLedSettingIngressLayout.mDeviceInfo.mDeviceCapabilityProvider
                        .isSupported(Capability.POWER_LED_SETTING)) {
                    layout.add(mPowerLedSettingIngressLayout.mLayoutGetter);
                }
                layout.add(mPrivacySettingLayout.mLayoutGetter);
                // The security entry depends on a feature flag read at every build. When the flag
                // is off, only a log line records it.
                boolean wifiNotificationsEnabled = mSecuritySettingLayout.mWeblabProvider.isFeatureEnabled();
                if (!wifiNotificationsEnabled) {
                    Log.i(SecuritySettingsLayout.TAG, "Wifi security notifications feature disabled dynamically");
                }
                if (wifiNotificationsEnabled) {
                    layout.add(mSecuritySettingLayout.mLayoutGetter);
                }
                // Both the title and the details of the OEM entry insert the OEM app name into a
                // format string.
                if (Utils.isOEMSupportsIntent(mContext, OEM_PRIVACY_SETTINGS_INTENT)) {
                    Layout.Action.Builder oemPrivacyBuilder = new Layout.Action.Builder(res, -1,
                            OEM_PRIVACY_SETTINGS_INTENT, "com.miui.tv.privacy_oem_privacy_settings_key");
                    oemPrivacyBuilder.title(String.format(getString(R.string.oem_privacy_settings_title),
                            Utils.getOEMAppName(mContext)));
                    layout.add(((Layout.Action.Builder) oemPrivacyBuilder.detailsPane(
                            String.format(getString(R.string.oem_privacy_settings_detail),
                                    Utils.getOEMAppName(mContext)))).mAction);
                }
                if (Utils.isDataMonitoringSettingSupported(getApplication())) {
                    Layout.Action.Builder dataMonitoringBuilder = new Layout.Action.Builder(res, -1,
                            DATA_MONITORING_INTENT, "data_monitoring_key");
                    dataMonitoringBuilder.title(R.string.data_monitoring_settings_title);
                    layout.add(((Layout.Action.Builder) dataMonitoringBuilder.detailsPane(
                            ProductNameFormatAdapter.format(mContext.getPackageManager(), res,
                            R.string.data_monitoring_settings_detail, ProductNameFormatAdapter.Type.FULL))).mAction);
                }
                layout.add(mNotificationSettingLayout.mLayoutGetter);
                // Featured content needs a registered device, as read once in onCreate.
                if (mIsRegistered) {
                    layout.add(mFeaturedContentPreference.mFeaturedContentLayoutGetter);
                }
                // The shutdown timer shows only when the system property equals exactly 1; a
                // missing property reads as 0.
                if (SystemPropertyUtil.getIntProperty("ro.sys.idle_timeout_enabled", 0) == 1) {
                    layout.add(mShutdownTimerPreference.mShutdownTimerLayoutGetter);
                }
                if (mSyncRecentContentPreference.shouldShowLayout()) {
                    layout.add(mSyncRecentContentPreference.mSyncRecentContentLayoutGetter);
                }
                // The date and time header is skipped for device types listed in
                // RseCaps.TIME_ZONE_PREFERENCE_DISABLED_DEVICES.
                if (!RseCaps.TIME_ZONE_PREFERENCE_DISABLED_DEVICES.contains(DeviceInfo.getInstance()
                    .getDeviceType())) {
                    Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res, "date_time_key");
                    headerBuilder.title(R.string.time_zone_settings_title);
                    headerBuilder.detailsPane(R.string.time_zone_settings_details);
                    headerBuilder.intentAction("com.amazon.device.settings.action.DATE_TIME");
                    Layout.Header header = ((Layout.Header.Builder) headerBuilder.enableCevicheEvents(true)).mHeader;
                    // Node id 2 routes clicks on this switch to case 2 of onSwitchClicked.
                    Layout.Switch.Builder timeFormatBuilder = new Layout.Switch.Builder(2, res, "time_format_key");
                    timeFormatBuilder.title(R.string.twenty_four_hour_title);
                    // The switch state is read live from the system 24-hour setting through
                    // mTimeFormatBooleanGetter.
                    timeFormatBuilder.switchState(mTimeFormatBooleanGetter);
                    Layout.Switch timeFormatToggle = ((Layout.Switch.Builder) ((Layout.Switch.Builder) timeFormatBuilder
                            .enableCevicheEvents(true))
                            .detailsPane(ProductNameFormatAdapter.format(mContext.getPackageManager(), res,
                                R.string.twenty_four_hour_details_text, ProductNameFormatAdapter.Type.FULL)))
                            .mSwitch;
                    header.add(timeFormatToggle);
                    // The time zone getter is added beneath the time-format switch inside this
                    // header.
                    header.add(mTimeZoneLayoutGetter);
                    // The header's parent is cleared and the header is attached straight to
                    // mChildren, the same pattern every header in this class uses.
                    header.mParent = null;
                    layout.mChildren.add(header);
                }
                if (mDateAndTimeSyncPreference.shouldShowLayout()) {
                    layout.add(mDateAndTimeSyncPreference.mDateAndTimeSyncLayoutGetter);
                }
                if (Utils.isLanguageSettingSupported()) {
                    Layout.Action.Builder languageBuilder = new Layout.Action.Builder(res, -1,
                            LANGUAGE_SELECT_INTENT, "language_key");
                    languageBuilder.title(R.string.language_settings_title);
                    layout.add(((Layout.Action.Builder) languageBuilder
                            .detailsPane(R.string.language_settings_details)).mAction);
                }
                // Metric units need the settings to report enabled and the non-member check to
                // have passed.
                if (mIsAlexaEnabled && !mIsNonMemberMode) {
                    layout.add(mMetricUnitsSettingLayout.mLayoutGetter);
                }
                // The browser entry appears only once mBrowserSelectedId is non-zero.
                // BrowserPreference signals availability through
                // mBrowserPreferenceAvailabilityCallback, which rebuilds this layout.
                if (mBrowserPreference.mBrowserSelectedId != 0) {
                    layout.add(mBrowserPreference.mDefaultBrowserLayoutGetter);
                }
                if (mFreeviewPlayHDPreference.shouldShowLayout()) {
                    layout.add(mFreeviewPlayHDPreference.mFreeviewPlayHDLayoutGetter);
                }
                if (mPowerLedStateLayout.mDeviceInfo.mDeviceCapabilityProvider
                        .isSupported(Capability.POWER_LED_STATE_SUPPORT)) {
                    layout.add(mPowerLedStateLayout.mLayoutGetter);
                }
                // Uses the same resource flag that decides in onCreate whether
                // mPowerLedSettingLayout is created, so that field is only read here when it was
                // built.
                if (res.getBoolean(R.bool.power_led_supported)) {
                    layout.add(mPowerLedSettingLayout.mLayoutGetter);
                }
            }
            return layout;
        }
    };

    // Layout getter for alexa location settings.
    public final Layout.LayoutGetter mLocationLayoutGetter = new Layout.LayoutGetter() {
        // Builds a single titled header with no children.
        @Override
        public Layout get() {
            Resources res = getResources();

            Layout layout = new Layout();

            Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "location_key");
            builder.title(R.string.alexa_location_title);
            Layout.Header alexaLocationSettingHeader =
                    ((Layout.Header.Builder) builder.enableCevicheEvents(true)).mHeader;
            alexaLocationSettingHeader.mParent = null;
            layout.mChildren.add(alexaLocationSettingHeader);
            return layout;
        }
    };

    public final Layout.StringGetter mLocationSummaryStringGetter =
            new Layout.StringGetter() {
                @Override
                public String get() {
                    // The summary is the current default zip code from the cached settings.
                    // mAlexaSettings stays null until the first successful fetch in
                    // updateAlexaSettings.
                    return mAlexaSettings.getCurrentAlexaDefaultZipCodeValue();
                }
            };

    // One header per time zone region, each listing the region's representative time zones.
    public final Layout.LayoutGetter mWorldTimeZoneLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout layout = new Layout();
            Resources res = getResources();
            TimeZoneGroup[] groups = TimeZoneGroupUtil.getAvailableGroups();
            // Action ids must be numbered exactly as in onCreate: a counter starting at 2000 is
            // pre-incremented across all groups. For groups of 3 and 2 representative zones, the
            // ids are 2001 to 2003 and then 2004 and 2005. Changing one numbering without the
            // other makes clicks map to the wrong zone.
            int actionId = 2000;
            for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                String[] timeZoneIds = groups[groupIndex].getRepresentativeTimeZoneIds();
                Layout.SelectionGroup.Builder selectionGroupBuilder =
                        new Layout.SelectionGroup.Builder(timeZoneIds.length);
                for (String timeZoneId : timeZoneIds) {
                    actionId++;
                    // Each item is labelled with its zone's exemplar name and carries the zone id
                    // as its metric name.
                    selectionGroupBuilder.add(TimeZoneUtil.getExemplarName(timeZoneId), null, actionId, null,
                            timeZoneId);
                }
                selectionGroupBuilder.mSetInitialId = true;
                // Every group is given the same initial id from getSelectedTimeZoneActionId. That
                // id belongs to at most one group's items.
                selectionGroupBuilder.mInitialId = getSelectedTimeZoneActionId(PreferencesActivity.this);
                selectionGroupBuilder.mCevicheEnabledForSelectionGroup = true;
                Layout.Header.Builder headerBuilder =
                        new Layout.Header.Builder(2000 + groupIndex, res, "time_zone_region_key");
                // A group with no representative zones gets an empty title instead of reading past
                // the end of the array.
                headerBuilder.title(timeZoneIds.length > 0 ? TimeZoneUtil.getExemplarName(timeZoneIds[0]) : "");
                Layout.Header regionHeader =
                        ((Layout.Header.Builder) headerBuilder.enableCevicheEvents(true)).mHeader;
                regionHeader.setSelectionGroup(selectionGroupBuilder.build());
                regionHeader.mParent = null;
                layout.mChildren.add(regionHeader);
            }
            return layout;
        }
    };

    // Layout getter for the time zone setting.
    public final Layout.LayoutGetter mTimeZoneLayoutGetter = new Layout.LayoutGetter() {
            @Override
            public Layout get() {
                // Builds one of two shapes. With internationalization it is a header that opens
                // the per-region list; otherwise it is a single flat selection group of US zones.
                Resources res = getResources();

                if (LauncherLibrarySettings.supportsInternationalization()) {
                    Layout layout = new Layout();

                    Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "time_zone_key");
                    builder.title(R.string.time_zone_settings_title);
                    Layout.Header.Builder cevicheBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) builder
                            .detailsPane(mTimeZoneDetailsProvider)).enableCevicheEvents(true);
                    cevicheBuilder.intentAction("com.amazon.device.settings.action.TIME_ZONE");
                    cevicheBuilder.enabled(mIsTimeZoneChangeAllowedBooleanGetter);
                    Layout.Header header = cevicheBuilder.mHeader;

                    // The region headers come from mWorldTimeZoneLayoutGetter, whose item ids
                    // match the map built in onCreate.
                    header.add(mWorldTimeZoneLayoutGetter);
                    header.mParent = null;
                    layout.mChildren.add(header);

                    return layout;
                }

                // US zone ids from resources, aligned by index with the action id and metric name
                // arrays.
                String[] timeZoneIdArray = res.getStringArray(R.array.timezone_ids_us);
                int[] actionIdArray = TIME_ZONE_US_ACTION_ID_ARRAY;
                final String[] metricNameArray = TIME_ZONE_US_METRIC_NAME_ARRAY;

                Layout.SelectionGroup.Builder selectionGroupBuilder = new Layout.SelectionGroup.Builder(res
                        .getStringArray(R.array.timezone_ids_us).length);

                for (int i = 0; i < timeZoneIdArray.length; i++) {
                    TimeZone timeZone = TimeZone.getTimeZone(timeZoneIdArray[i]);
                    // The long display name uses daylight or standard wording, depending on
                    // whether daylight time is in effect at this moment.
                    String timeZoneNamePrefix = timeZone.getDisplayName(timeZone
                            .inDaylightTime((Calendar
                            .getInstance().getTime())), TimeZone.LONG,
                            Locale.getDefault());
                    // The offset is taken at the current instant, so it includes any daylight
                    // saving shift, unlike the raw offset compared in getSelectedTimeZoneActionId.
                    final int offsetMilis = timeZone.getOffset(System.currentTimeMillis());
                    final String gmtOffset = TimeZoneUtil.getOffsetZoneId(offsetMilis);
                    final String exemplarCityName = TimeZoneUtil.getExemplarName(timeZoneIdArray[i]);
                    final String zoneName = timeZoneNamePrefix;
                    // Each item gets its own details provider that captures this zone's strings.
                    // On build 34 and later the fragment title is the exemplar city and the
                    // description holds the zone name; earlier builds swap the two.
                    Layout.DetailsProvider detailsProvider = new Layout.DetailsProvider() {
                        @Override
                        public Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
                            return Utils.isBuildVersion34orLater() ? TimeZoneDetailsFragment.newInstance(exemplarCityName,
                                getString(R.string.time_zone_description, zoneName, gmtOffset))
                                : TimeZoneDetailsFragment.newInstance(zoneName,
                                getString(R.string.time_zone_description, exemplarCityName, gmtOffset));
                        }
                    };
                    // The item label follows the same split: city plus GMT offset on build 34 and
                    // later, the long zone name on earlier builds.
                    selectionGroupBuilder.add(Utils.isBuildVersion34orLater() ?
                            getString(R.string.time_zone_description, exemplarCityName, gmtOffset)
                            : zoneName, null, actionIdArray[i], detailsProvider,
                            metricNameArray[i]);
                }
                Layout layout = new Layout();
                Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res, "time_zone_key");
                headerBuilder.title(R.string.time_zone_settings_title);
                Layout.Header.Builder detailsBuilder =
                        (Layout.Header.Builder) headerBuilder.detailsPane(mTimeZoneDetailsProvider);
                detailsBuilder.intentAction("com.amazon.device.settings.action.TIME_ZONE");
                Layout.Header.Builder cevicheBuilder = (Layout.Header.Builder) detailsBuilder.enableCevicheEvents(true);
                cevicheBuilder.enabled(mIsTimeZoneChangeAllowedBooleanGetter);

                // Preselects the item for the current default zone, or 0 when
                // getSelectedTimeZoneActionId finds no match.
                int selectedActionId = getSelectedTimeZoneActionId(PreferencesActivity.this);
                selectionGroupBuilder.mSetInitialId = true;
                selectionGroupBuilder.mInitialId = selectedActionId;
                selectionGroupBuilder.mCevicheEnabledForSelectionGroup = true;
                Layout.SelectionGroup selectionGroup = selectionGroupBuilder.build();
                Layout.Header headerItems = cevicheBuilder.mHeader;
                headerItems.setSelectionGroup(selectionGroup);
                headerItems.mParent = null;
                layout.mChildren.add(headerItems);
                return layout;
            }
        };

    public final Layout.BooleanGetter mTimeFormatBooleanGetter =
        new Layout.BooleanGetter() {
            @Override
            public boolean get() {
                // Read from the application context each time it is asked, so the value written in
                // case 2 of onSwitchClicked shows after refreshView.
                return DateFormat.is24HourFormat(getApplicationContext());
            }
        };

    public final Layout.BooleanGetter mIsTimeZoneChangeAllowedBooleanGetter =
        new Layout.BooleanGetter() {
            @Override
            public boolean get() {
                // Time zone changes are allowed whenever Argon is not enabled. Otherwise the
                // IS_TIME_ZONE_CHANGE_ALLOWED feature value decides.
                if (!Utils.isArgonEnabled(mContext)) {
                    return true;
                }
                return FireTVLogicaHelper.getFireTvLogicaFeatureAccessor()
                        .getFeatureValue(FireTvLogicaBoolFeatureType.IS_TIME_ZONE_CHANGE_ALLOWED,
                        FireTVLogicaHelper.getFireTvLogicaFeatureContext(mContext)).booleanValue();
            }
        };

    public final Layout.DetailsProvider mTimeZoneDetailsProvider =
        new Layout.DetailsProvider() {
            @Override
            public Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
                // The fragment reads a static context, so that context is assigned before each new
                // instance is built.
                TimeZoneSettingsDetailsFragment.mContext = mContext;
                return new TimeZoneSettingsDetailsFragment();
            }
        };

    public final BrowserPreference.BrowserPreferenceAvailabilityCallback mBrowserPreferenceAvailabilityCallback =
        new BrowserPreference.BrowserPreferenceAvailabilityCallback() {
            @Override
            public void onPreferenceAvailable() {
                // Rebuilds the root menu so a browser entry that has just become available
                // appears.
                mPreferencesLayoutGetter.refreshView();
            }
        };

    public final FreeviewPlayHDPreference.FreeviewPlayPreferenceAvailabilityCallback mFreeviewPlayAvailabilityCallback =
        new FreeviewPlayHDPreference.FreeviewPlayPreferenceAvailabilityCallback() {
            @Override
            public void onPreferenceAvailable() {
                // Rebuilds the root menu once FreeviewPlayHDPreference reports availability, so
                // its shouldShowLayout check runs again.
                mPreferencesLayoutGetter.refreshView();
            }
        };

    /**
     * Returns the action id of the current default time zone, or of a representative time zone
     * with the same raw offset from the same group; 0 if none matches.
     */
    public static int getSelectedTimeZoneActionId(PreferencesActivity activity) {
        // The first pass is an exact id match against every mapped zone, and the first hit is
        // returned.
        final String currentTimeZoneId = TimeZone.getDefault().getID();
        int selectedActionId = 0;
        for (int i = 0; i < activity.mActionIdTimeZoneMap.size(); i++) {
            if (currentTimeZoneId.equals(activity.mActionIdTimeZoneMap.valueAt(i))) {
                selectedActionId = activity.mActionIdTimeZoneMap.keyAt(i);
                return selectedActionId;
            }
        }

        // current time zone id does not specifically appear within our supported time
        // zones list, look for a time zone that is functionally equivalent...
        for (final TimeZoneGroup group : TimeZoneGroupUtil.getAvailableGroups()) {
            // Example: the default zone is not mapped, but its group has a representative zone
            // with the same raw offset that is mapped to 2003, so 2003 is returned. Raw offsets
            // ignore daylight saving, so zones that differ only in daylight rules still match.
            if (group.isMember(currentTimeZoneId)) {
                // get the representative time zones for this group...
                String[] groupMemberIds = group.getRepresentativeTimeZoneIds();
                // and then examine each and look for one with the same offset...
                final int offset = TimeZone.getTimeZone(currentTimeZoneId).getRawOffset();

                for (String memberId : groupMemberIds) {
                    if (TimeZone.getTimeZone(memberId).getRawOffset() == offset) {
                        // map this representative member id to an action Id
                        int memberIndex = activity.mActionIdTimeZoneMap.indexOfValue(memberId);
                        // A representative that is not in the map is skipped, and the search goes
                        // on to the next member and group.
                        if (memberIndex >= 0) {
                            return activity.mActionIdTimeZoneMap.keyAt(memberIndex);
                        }
                    }
                }
            }
        }
        // Still 0 here when neither pass found a match.
        return selectedActionId;
    }

    @Override
    public final Layout createLayout() {
        Resources res = getResources();
        Layout layout = new Layout();
        // The root header has an icon, a title and, except on multi-model devices, details text;
        // its children come from mPreferencesLayoutGetter.
        Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "preferences_key");
        builder.icon(R.drawable.icon_preferences);
        builder.title(R.string.preferences_card);
        Layout.Header.Builder detailsBuilder = (Layout.Header.Builder) builder.detailsPane(
                (mIsMultiModelFTVDevice ? null : getString(R.string.bueller_screensavers_detail)));
        detailsBuilder.intentActions(PREFERENCES_INTENT_ACTIONS);
        Layout.Header header = ((Layout.Header.Builder) detailsBuilder.enableCevicheEvents(true)).mHeader;
        header.add(mPreferencesLayoutGetter);
        header.mParent = null;
        layout.mChildren.add(header);

        return layout;
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        // Base handling runs before any routing below.
        super.onActionClicked(action);
        int actionId = action.mActionId;
        // Privacy and security ids return before the metric below, so those clicks are not counted
        // here.
        if (PrivacySettingLayout.PRIVACY_ACTIONS.contains(actionId)) {
            mPrivacySettingLayout.onActionClicked(action);
            return;
        }
        if (SecuritySettingsLayout.SECURITY_SETTINGS.contains(actionId)) {
            // Action 70 flips security_notifications_enabled between 0 and 1 based on its current
            // value, then refreshes the Wi-Fi notifications layout so the change shows.
            if (actionId == 70) {
                WifiNotificationsSettingLayout wifiNotificationsLayout =
                        mSecuritySettingLayout.mWifiNotificationsSettingLayout;
                SecureSettingsHelper secureSettingsHelper = wifiNotificationsLayout.mSecureSettingsHelper;
                if (Utils.hasCustomerEnabledNotifications(secureSettingsHelper)) {
                    secureSettingsHelper.putInt(0, "security_notifications_enabled");
                } else {
                    secureSettingsHelper.putInt(1, "security_notifications_enabled");
                }
                wifiNotificationsLayout.mLayoutGetter.refreshView();
            }
            return;
        }
        // Every other click is counted under the action's metric name.
        MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5", "g5kl/2/02330400", "prefUserCounter",
                Collections.singletonList(Pair.create("prefUserKey", action.mMetricName)));
        // Ids of 1000 and above also go to the privacy layout. Execution continues, so they still
        // pass through the checks below.
        if (actionId >= 1000) {
            mPrivacySettingLayout.onActionClicked(action);
        }
        // -2 marks an action that carries its own intent. Parent screen details are added before
        // launch, and a missing target activity is logged, not thrown.
        if (actionId == -2) {
            final Intent intent = action.mIntent;
            if (intent != null) {
                try {
                    populateParentScreeDetails(intent);
                    startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Log.e(TAG, "intent for (" + action.getTitle() + ") not found:", anf);
                }
            } else {
                Log.e(TAG, "null intent for: " + action.getTitle());
            }
        } else if (actionId != 5) {
            // Action 5 is excluded above. Ids 901 and 902 pick a default browser.
            if ((actionId == 901) || (actionId == 902)) {
                BrowserPreference browserPreference = mBrowserPreference;
                // The choice is recorded and the browser list refreshed. The matching setting
                // value is sent to the cloud through BrowserPreferenceSettingHandler, and if the
                // package is not installed its app store page is opened.
                String packageName = (String) browserPreference.mBrowserPreferenceActionIdToNameMap.get(actionId);
                browserPreference.mBrowserSelectedId = actionId;
                browserPreference.mDefaultBrowsersListLayoutGetter.refreshView();
                String settingValue =
                        (String) browserPreference.mBrowserPreferenceValueToItemIdMap.inverse().get(actionId);
                SettingChangeHandler<String> handler = new BrowserPreferenceSettingHandler();
                Context browserContext = browserPreference.mContext;
                handler.updateCloudSetting(browserContext, settingValue);
                if (!com.amazon.tv.settings.v2.Utils.isPackageInstalled(browserContext, packageName, 0)) {
                    Log.i(BrowserPreference.TAG, "Redirecting to AppStore for: " + packageName);
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("amzn://apps/android?p=" + packageName));
                    // NEW_TASK is set because the intent is started from the browser preference's
                    // stored context, not from this activity.
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserContext.startActivity(storeIntent);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final String pcontActionName = "com.amazon.tv.settings.action.PREFERENCES_SETTINGS";
        final String pconRequestId = "pcon_preferences_settings";
        // The request id is mapped to its action before the parental controls check, which is
        // given that same id.
        PCONPermissionsReceiver.sRequestIdToActionMap.put(pconRequestId, pcontActionName);
        boolean didPresentDialog = com.amazon.tv.parentalcontrols.sdk.Utils.checkParentalControls(
                    getApplicationContext(), getIntent(), pconRequestId);

        // When a parental controls dialog was presented the activity finishes, while the rest of
        // onCreate still runs.
        if (didPresentDialog) {
            finish();
        }
        mContext = this;
        new SecureSettingsHelper(mContext);
        mIsAlexaEnabled = false;
        Context context = getApplicationContext();
        // Non-member mode is assumed until the asynchronous check calls
        // onNonMemberStatusAvailable.
        if (Utils.is3PSmartTV()) {
            mIsNonMemberMode = true;
            Utils.checkNonMemberMode(context, this);
        }
        mIsRegistered = Utils.isDeviceRegistered(getApplication());
        mContentResolver = mContext.getContentResolver();
        mDeviceInfo = DeviceInfo.getInstance();
        // Starts the settings fetch; its callback refreshes the root layout once settings arrive.
        updateAlexaSettings();
        // The map uses the same numbering as the time zone layout getters; both must stay in step.
        mActionIdTimeZoneMap = new SparseArray<>();
        if (LauncherLibrarySettings.supportsInternationalization()) {
            final TimeZoneGroup groups[] = TimeZoneGroupUtil.getAvailableGroups();
            final int groupLen = groups.length;
            // world time zone action ids start right after 2000
            int actionId = 2000;
            // Pre-incrementing gives the first zone 2001, matching mWorldTimeZoneLayoutGetter.
            for (int groupIndex = 0; groupIndex < groupLen; groupIndex++) {
                String[] timeZoneIdList = groups[groupIndex].getRepresentativeTimeZoneIds();
                for (String timeZoneId : timeZoneIdList) {
                    mActionIdTimeZoneMap.put(++actionId, timeZoneId);
                }
            }
        } else {
            String[] timeZoneIdArray =
                getResources().getStringArray(R.array.timezone_ids_us);
            // TIME_ZONE_US_ACTION_ID_ARRAY is indexed by resource position, so the resource array
            // must not be longer than it.
            for (int index = 0; index < timeZoneIdArray.length; index++) {
                mActionIdTimeZoneMap.put(TIME_ZONE_US_ACTION_ID_ARRAY[index], timeZoneIdArray[index]);
            }
        }
        mBrowserPreference = new BrowserPreference(getApplicationContext(),
            mBrowserPreferenceAvailabilityCallback);
        // Both helpers share the static single-thread executor, so global and secure setting
        // writes from every preference are serialized.
        ExecutorService executor = sSettingsWriteExecutor;
        GlobalSettingsHelper globalSettingsHelper =
            new GlobalSettingsHelper(mContentResolver, executor);
        SecureSettingsHelper secureSettingsHelper =
            new SecureSettingsHelper(mContext.getApplicationContext(), executor);
        mDateAndTimeSyncPreference = new DateAndTimeSyncPreference(mContext, globalSettingsHelper);
        mSyncRecentContentPreference = new SyncRecentContentPreference(context);
        mFeaturedContentPreference = new FeaturedContentPreference(context);
        mSecuritySettingLayout = new SecuritySettingsLayout(context);
        mShutdownTimerPreference = new ShutdownTimerPreference(mContext, secureSettingsHelper);
        mFreeviewPlayHDPreference = new FreeviewPlayHDPreference(mContext,
                secureSettingsHelper, mFreeviewPlayAvailabilityCallback);
        mMetricUnitsSettingLayout = new MetricUnitsSettingLayout(mContext);
        mPrivacySettingLayout = new PrivacySettingLayout(mContext, secureSettingsHelper, mIsRegistered);
        mParentalControlSettingLayout = new ParentalControlsSettingLayout(mContext);
        mNotificationSettingLayout = new NotificationSettingLayout(mContext);
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(
            SettingKey.DEVICE_USAGE_DATA);
        mEnergySaveSettingLayout = new EnergySaveSettingLayout(mContext, mDeviceInfo);
        mPowerLedStateLayout = new PowerLedStateLayout(mContext, mDeviceInfo);
        mPowerLedSettingIngressLayout = new PowerLedSettingIngressLayout(mContext, mDeviceInfo);
        // The LED setting layout exists only when the resource flag is set; the root getter and
        // case 19 rely on that.
        if (mContext.getResources().getBoolean(R.bool.power_led_supported)) {
            mPowerLedSettingLayout = new PowerLedSettingLayout(mContext,
                    FireTvLedManager.getFireTvLedManager(context));
        }
        // Assigned before super.onCreate, like every other field that createLayout and the layout
        // getters read.
        mIsMultiModelFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
        // Counts the opening of the preferences screen under the root header's metric name.
        MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5", "g5kl/2/02330400", "prefUserCounter",
            Collections.singletonList(Pair.create("prefUserKey",
                "preferences_key")));
        if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
            mAdIdServiceStateListener = new AmazonAdIdManager.ServiceStateListener() {
                @Override
                public void onConnected() {
                    Log.i(TAG, "AmazonAdIdManager.onConnected");
                    mPrivacySettingLayout.mAmazonAdIdManager = mAmazonAdIdManager;
                }

                @Override
                public void onDisconnected() {
                    Log.i(TAG, "AmazonAdIdManager.onDisconnected");
                    mAmazonAdIdManager = null;
                    mPrivacySettingLayout.mAmazonAdIdManager = null;
                }
            };
        }
        // The base onCreate runs last, after every helper field exists.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        Context context = mContext;
        MinervaMetricHelper.recordCounterMetrics(context, "5f68roj5", "g5kl/2/02330400", "prefUserCounter",
                Collections.singletonList(Pair.create("prefUserKey", header.mMetricName)));
        // Entering privacy emits an appear event for the marketing switch, whose state is
        // DEVICE_USAGE_DATA equal to 1.
        if (header.mMetricName.equals("privacy_settings_key")) {
            boolean state = mSettingHandler
                        .getSetting(mContext).intValue() == 1;
            String preferenceMetricsName = ((Layout.LayoutTreeNode) getHeader()).mMetricName;
            mCevicheMetricsHelper.emitSwitchAppearEvent("marketing_key", preferenceMetricsName,
                state);
        }
        int id = header.mNodeId;
        // Region headers carry ids of 2000 plus the group index, so a click on id 2003 stores
        // region 3. The other headers in this class are built with -1 and fall below the
        // threshold.
        if (id >= 2000) {
            sSelectedRegion = id - 2000;
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key on the advertising id details screen opens the reset dialog once per press.
        // Auto-repeats with a count above zero are consumed without reopening it.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && mPrivacySettingLayout.mSettingsLayoutActivity.mSettingsLayoutFragment.mDetailsFragment
                instanceof YourAdvertisingIdDetailsFragment) {
            if (event.getRepeatCount() <= 0) {
                mPrivacySettingLayout.showResetAdvertisingIdDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The matching key-up is also consumed, so the base activity does not act on that menu
        // press.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && mPrivacySettingLayout.mSettingsLayoutActivity.mSettingsLayoutFragment.mDetailsFragment
                instanceof YourAdvertisingIdDetailsFragment) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onNonMemberStatusAvailable(boolean isNonMemberMode) {
        // Only a member result changes state; a non-member result leaves the flag as onCreate set
        // it.
        if (!isNonMemberMode) {
            mIsNonMemberMode = false;
            updateAlexaSettings();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        ACRSettingLayout acrSettingLayout = mPrivacySettingLayout.mACRSettingLayout;
        Log.i(ACRSettingLayout.TAG, "Registering content observer");
        // Registers the ACR content observer, including descendant URIs; onStop unregisters the
        // same observer.
        acrSettingLayout.mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("setting.com.amazon.tv.acr.enabled"), true,
                acrSettingLayout.mACRSettingsContentObserver);
        // Binding is asynchronous, so mSettingsCoreService and the helpers' copies stay null until
        // onServiceConnected runs.
        bindService(Utils.createCoreServiceIntent(), mServiceConnection, BIND_AUTO_CREATE);
        if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
            // A new manager is created at each start; its listener was built in onCreate under the
            // same check.
            mAmazonAdIdManager = new AmazonAdIdManager(mContext, mAdIdServiceStateListener);
        }
    }

    @Override
    public final void onResume() {
        // The helpers refresh before the base onResume runs.
        mBrowserPreference.onResume();
        mFreeviewPlayHDPreference.onResume();
        // Rebuilds the privacy entries so changes made while the screen was hidden show.
        mPrivacySettingLayout.mPrivacySettingsLayoutGetter.refreshView();
        super.onResume();
    }

    @Override
    public final void onStop() {
        // Undoes onStart: the observer is removed, the pact action id counter and layout mapping
        // are cleared, and the ad id manager is disconnected.
        ACRSettingLayout acrSettingLayout = mPrivacySettingLayout.mACRSettingLayout;
        Log.i(ACRSettingLayout.TAG, "un-registering ACR ContentObserver");
        acrSettingLayout.mContext.getContentResolver()
                .unregisterContentObserver(acrSettingLayout.mACRSettingsContentObserver);
        PactSettingLayoutManager pactSettingLayoutManager = mPrivacySettingLayout.mPactSettingLayoutManager;
        pactSettingLayoutManager.pactSettingActionIdCounter.clear();
        pactSettingLayoutManager.pactSettingActionIdLayoutMapping.clear();
        if (mAmazonAdIdManager != null) {
            Log.i(TAG, "onStop: AmazonAdIdManager.disconnectFromService");
            mAmazonAdIdManager.disconnectFromService();
        }
        super.onStop();
        // The service is unbound after the base onStop; the helpers' binder fields are cleared
        // only when onServiceDisconnected runs.
        unbindService(mServiceConnection);
    }

    /**
     * Update alexa settings
     */
    public final void updateAlexaSettings() {
        SettingsApplication application = SettingsApplication.sInstance;
        application.getAlexaSettingsManager().getAlexaSettings(new Callback<CachedAlexaSettings>() {
            @Override
            public void onSuccess(CachedAlexaSettings settings) {
                mAlexaSettings = settings;
                // A null result counts as disabled.
                mIsAlexaEnabled = settings != null && settings.isAlexaEnabled();
                // The refresh is posted to the main handler rather than run on the callback's
                // thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPreferencesLayoutGetter.refreshView();
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure clears the flag without a refresh, so the change shows at the next
                // rebuild of the root layout.
                mIsAlexaEnabled = false;
            }
        }, application);
    }

    @Override
    public final void onSelectionItemClicked(final Layout.SelectionGroup selectionGroup, final int itemId) {
        super.onSelectionItemClicked(selectionGroup, itemId);

        // Null when itemId is not a mapped time zone; the metric below then records a null new
        // value.
        final String newTimeZoneId = mActionIdTimeZoneMap.get(itemId);
        ArrayList<Pair<String, String>> dimensions = new ArrayList<>();
        Pair<String, String> newPair = Pair.create("newValue", newTimeZoneId);
        final String oldTimeZoneId = TimeZone.getDefault().getID();
        Pair<String, String> oldPair = Pair.create("oldValue", oldTimeZoneId);

        dimensions.add(newPair);
        dimensions.add(oldPair);

        // Only a mapped id changes the system zone through AlarmManager and passes it on. STARK
        // devices enqueue job 1002 on TimezoneUpdateService; others update the cloud setting
        // directly.
        if (newTimeZoneId != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.setTimeZone(newTimeZoneId);
            final DeviceInfo.DeviceType currentDeviceType = DeviceInfo.getInstance().getDeviceType();
            if (currentDeviceType == DeviceInfo.DeviceType.STARK) {
                final Intent timeZoneUpdateIntent = new Intent();
                final Context context = getApplicationContext();
                timeZoneUpdateIntent.setAction(
                    "com.amazon.tv.settings.action.UPDATE_TIMEZONE");
                timeZoneUpdateIntent.setClass(context, TimezoneUpdateService.class);
                JobIntentService.enqueueWork(context, TimezoneUpdateService.class,
                        1002, timeZoneUpdateIntent);
            } else {
                final Context context = mContext.getApplicationContext();
                new TimeZoneSettingHandler().updateCloudSetting(context, newTimeZoneId);
            }
        }

        selectionGroup.setSelected(itemId);

        MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5", "4ih5/2/02330400",
            "prefTimeZoneCounter", dimensions);

        // Back is pressed for every selection, time zone or not.
        onBackPressed();
        // For a world zone, the region index from the last header click is saved and the view
        // returns to the time zone title.
        if (newTimeZoneId != null && LauncherLibrarySettings.supportsInternationalization()) {
            Settings.Global.putInt(getContentResolver(), "time_zone_region",
                    sSelectedRegion);
            String message = "Timezone selected - Country:"
                    + UserLocationManager.getCountryOfResidence()
                    + ", Timezone:" + newTimeZoneId;
            Log.i(TAG, message);
            goBackToTitle(getString(R.string.time_zone_settings_title));
        }
    }

    @Override
    public final void onStatusClicked(Layout.Status status) {
        // Scrolls to the item named by the status title, then counts the click under its metric
        // name.
        scrollToItem(status.getTitle());
        Context context = mContext;
        MinervaMetricHelper.recordCounterMetrics(context, "5f68roj5", "g5kl/2/02330400", "prefUserCounter",
                Collections.singletonList(Pair.create("prefUserKey", status.mMetricName)));
    }

    @Override
    public final void onSwitchClicked(final Layout.Switch switchItem) {
        super.onSwitchClicked(switchItem);

        int actionId = switchItem.mNodeId;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSwitchClicked: " + actionId);
        }
        // Privacy switches take precedence over the id switch below.
        if (PrivacySettingLayout.PRIVACY_ACTIONS.contains(actionId)) {
            mPrivacySettingLayout.onSwitchClicked(switchItem);
            return;
        }
        // Switch ids: 1 metric units, 2 time format, 4 and 5 featured content, 9 shutdown timer,
        // 10 date and time sync, 11 recent content sync, 13 FreeviewPlayHD, 19 power LED, 20 power
        // LED state. Any other id is ignored.
        switch (actionId) {
            case 1:
                mMetricUnitsSettingLayout.onSwitchClicked(switchItem);
                break;
            case 2:
                // A switch reading true writes 12 and false writes 24, the inverse of its state.
                // refreshView then rereads the system value through mTimeFormatBooleanGetter.
                Settings.System.putInt(getContentResolver(), Settings.System.TIME_12_24,
                        switchItem.getSwitchState() ? 12 : 24);
                mTimeFormatBooleanGetter.refreshView();
                MinervaMetricHelper.recordChangeMetric(PreferencesActivity.this, "5f68roj5",
                    "hc70/2/02330400", switchItem.getSwitchState()
                    ? "OFF" : "ON", switchItem.getSwitchState()
                    ? "ON" : "OFF", "prefSelectionType", switchItem.mMetricName,
                    "prefSelectionCounter");
                break;
            case 4:
                mFeaturedContentPreference.onSwitchClicked(switchItem);
                break;
            case 5:
                mFeaturedContentPreference.onSwitchClicked(switchItem);
                break;
            case 9:
                mShutdownTimerPreference.onSwitchClicked(switchItem);
                break;
            case 10: {
                DateAndTimeSyncPreference dateAndTimeSyncPreference = mDateAndTimeSyncPreference;
                DateAndTimeSyncPreference.GlobalSettingUpdateCallback callback =
                        dateAndTimeSyncPreference.new GlobalSettingUpdateCallback(switchItem);
                String syncTag = DateAndTimeSyncPreference.TAG;
                // Nothing is written when the core service is not bound.
                if (dateAndTimeSyncPreference.mSettingsCoreService == null) {
                    Log.e(syncTag, "Could not update Date and Time sync");
                    break;
                }
                GlobalSettingsHelper globalSettingsHelper = dateAndTimeSyncPreference.mGlobalSettingsHelper;
                // A switch reading true turns sync off: NTP is set to 0 and broadcast to 1. On
                // build 34 and later the time origin becomes external only and the lower bound
                // override is set. Only the NTP write reports back through
                // GlobalSettingUpdateCallback.
                if (switchItem.getSwitchState()) {
                    Log.i(syncTag, "Turning off Date and Time sync");
                    globalSettingsHelper.putIntAsync("ntp_sync_enabled", 0, callback);
                    globalSettingsHelper.putIntAsync("broadcast_sync_enabled", 1, null);
                    ISettingsCoreService originService = dateAndTimeSyncPreference.mSettingsCoreService;
                    if (Utils.isBuildVersion34orLater()) {
                        try {
                            if (!originService.setSystemTimeProperty("external")) {
                                Log.e(syncTag, "Unable to set time detector origin priorities ");
                            }
                        } catch (RemoteException e) {
                            Log.e(syncTag, "Unable to set time detector origin priorities ", e);
                        }
                    }
                    ISettingsCoreService lowerBoundService = dateAndTimeSyncPreference.mSettingsCoreService;
                    if (Utils.isBuildVersion34orLater()) {
                        try {
                            if (!lowerBoundService.setSystemTimeLowerBoundOverrideProperty()) {
                                Log.e(syncTag, "Unable to set time detector lower bound value ");
                            }
                            Log.i(syncTag, "System time lower bound override property is set to 0");
                        } catch (RemoteException e) {
                            Log.e(syncTag, "Unable to set time detector lower bound value ", e);
                        }
                    }
                    break;
                }
                // Turning sync on reverses both flags and sets the origin priorities to network
                // followed by external.
                Log.i(syncTag, "Turning ON Date and Time sync");
                globalSettingsHelper.putIntAsync("ntp_sync_enabled", 1, callback);
                globalSettingsHelper.putIntAsync("broadcast_sync_enabled", 0, null);
                ISettingsCoreService originService = dateAndTimeSyncPreference.mSettingsCoreService;
                String priorities = String.format("%s,%s", "network", "external");
                if (Utils.isBuildVersion34orLater()) {
                    try {
                        if (!originService.setSystemTimeProperty(priorities)) {
                            Log.e(syncTag, "Unable to set time detector origin priorities ");
                        }
                    } catch (RemoteException e) {
                        Log.e(syncTag, "Unable to set time detector origin priorities ", e);
                    }
                }
                break;
            }
            case 11:
                mSyncRecentContentPreference.onSwitchClicked(switchItem);
                break;
            case 13:
                mFreeviewPlayHDPreference.onSwitchClicked(switchItem);
                break;
            case 19: {
                PowerLedSettingLayout powerLedSettingLayout = mPowerLedSettingLayout;
                // The LED is enabled when the switch reads false and disabled when it reads true.
                boolean enableLed = !switchItem.getSwitchState();
                FireTvLedManager ledManager = powerLedSettingLayout.mFireTvLedManager;
                if (enableLed) {
                    ledManager.enableLed();
                } else {
                    ledManager.disableLed();
                }
                Log.i(PowerLedSettingLayout.TAG, "Toggling Power LED Setting to : " + enableLed);
                MinervaMetricHelper.recordChangeMetric(powerLedSettingLayout.mContext, "5f68roj5",
                        "hc70/2/02330400", switchItem.getSwitchState() ? "OFF" : "ON",
                        switchItem.getSwitchState() ? "ON" : "OFF", "prefSelectionType",
                        switchItem.mMetricName, "prefSelectionCounter");
                powerLedSettingLayout.mLayoutGetter.refreshView();
                break;
            }
            case 20: {
                PowerLedStateLayout powerLedStateLayout = mPowerLedStateLayout;
                String ledTag = PowerLedStateLayout.TAG;
                boolean switchState = switchItem.getSwitchState();
                // A switch reading true sends 0 and false sends 1. Without a bound service nothing
                // is sent, yet the log, metric and refresh below still run.
                String ledValue = switchState ? "0" : "1";
                try {
                    ISettingsCoreService settingsCoreService = powerLedStateLayout.mSettingsCoreService;
                    if (settingsCoreService == null) {
                        Log.e(ledTag, "Not bound to core service. Could not set power LED state setting");
                    } else {
                        settingsCoreService.setPowerLedLightSetting(ledValue);
                    }
                } catch (RemoteException e) {
                    Log.e(ledTag, "Remote exception while switching Power LED state", e);
                }
                Log.i(ledTag, "Toggling Power LED light Setting to : " + !switchState);
                MinervaMetricHelper.recordChangeMetric(powerLedStateLayout.mContext, "5f68roj5",
                        "hc70/2/02330400", switchItem.getSwitchState() ? "OFF" : "ON",
                        switchItem.getSwitchState() ? "ON" : "OFF", "prefSelectionType",
                        switchItem.mMetricName, "prefSelectionCounter");
                powerLedStateLayout.mLayoutGetter.refreshView();
                break;
            }
            default:
                break;
        }
    }
}
