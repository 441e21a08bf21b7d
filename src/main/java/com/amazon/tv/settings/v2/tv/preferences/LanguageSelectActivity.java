/*
 * Shows the TV language picker: one header whose child selection group lists locale entries from a
 * static list that is built once and then reused. Entries are ordered by recommendation rank, with
 * the current locale usually at the top. onCreate wires up providers, waits up to two seconds for
 * recommended-locale config and registers observers; the layout getter fills mLocaleInfoList on
 * its first call and rebuilds the rows from it on every refresh. Choosing an entry either applies
 * the locale through setLocale or, when RRO installation is supported, installs language overlays
 * first and lets RroInstallCallback call setLocale. mLocaleUpdateStarted and mCachedLocaleSetting
 * let setLocale, LocaleUpdateRunnable and the locale-setting observer cooperate so a change made
 * here is not refreshed twice, and onBackPressed clears the static caches.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.storage.rro.client.internal.RROServiceClient;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.screen.RROInstallationProgressScreenOnSettingsCore;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.farfield.AlexaPrivacyInfoActivity;
import com.amazon.tv.settings.v2.alexa.farfield.FarFieldConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.RROMetricsRecorder;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.LocaleListProvider;
import com.amazon.tv.sysappsutilslib.locale.LocalePageTextProvider;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.LocaleUtils;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.manager.LocaleSettingManager;
import com.amazon.tv.sysappsutilslib.utils.BaseContentObserver;
import com.amazon.tv.util.UserLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * TV Settings - Language activity.
 */
public class LanguageSelectActivity extends SettingsLayoutActivity {

    public static final String TAG = Utils.getSafeTag("LanguageAct");

    /**
     * Source of the Alexa locale setting. It seeds the cache in onCreate, is queried by
     * findMigrationDLSPairIndex, and notifies mLocaleSettingObserver of changes.
     */
    public LocaleSettingManager mLocaleSettingManager;
    /**
     * The setting the screen last acted on. The observer compares each new value with it and
     * LocaleUpdateRunnable overwrites it after a successful update. The observer calls equals on
     * it, so it must be non-null once onCreate has run.
     */
    public LocaleSetting mCachedLocaleSetting;
    /**
     * True from the start of setLocale until the update succeeds or fails. While it is true, the
     * observer logs changes but does not refresh the list.
     */
    public boolean mLocaleUpdateStarted = false;

    /**
     * Static, so it survives activity recreation. recommendationFetcher sets it; onCreate reads it
     * to skip a fetch, the layout getter reads it to apply recommendations, and onBackPressed
     * clears it.
     */
    public static boolean recommendedLocalesHaveBeenFetched = false;
    /**
     * Per-instance flag, true once this instance has fetched config or found it already fetched.
     * Recommended DLS pairs are marked only when it is true.
     */
    public boolean mSingleLocaleRecommendationsFetched = false;
    public SettingHandler<LocaleSetting> mSettingHandler;
    public SettingsConfigProvider settingsConfigProvider;
    public LocaleListProvider mLocaleListProvider;
    /**
     * Holds this activity itself. It is assigned first in onCreate because providers, observers
     * and getCurrentLocaleIndex all read it.
     */
    public LanguageSelectActivity mContext;
    /**
     * Set just before an RRO install request. RroInstallCallback reads it on success and passes it
     * to setLocale.
     */
    public LocaleInfo mChosenLocaleInfo;
    /**
     * Config from recommendationFetcher. It stays null when the fetch is disabled or returns null,
     * and setRecommendationFlag then marks nothing.
     */
    public Config mRemoteConfig;
    public DeviceInfo mDeviceInfo;
    /**
     * Static list behind the selection group, also read by LanguageDetailsProvider and
     * RroInstallCallback paths. Each row's item id is its index here, so all reordering must
     * finish before rows are added.
     */
    public static List<LocaleInfo> mLocaleInfoList = new ArrayList<>();
    /**
     * Once true, the layout getter reuses the list as it is and skips fetching, filtering,
     * recommending and sorting. onBackPressed resets it.
     */
    public static boolean localeInfoListHasBeenPopulated = false;
    /**
     * Extra locales from the application's dynamic config. They are inserted into the list unless
     * hotel-mode filtering is active.
     */
    public List<LocaleInfo> mDynamicLocaleList;
    public SecureSettingsHelper mSecureSettingsHelper;
    public FarFieldConfigProvider mFarFieldConfigProvider;

    // Observer for Alexa locale setting changes
    public final BaseContentObserver.ContentChangedListener mLocaleSettingObserver =
            new BaseContentObserver.ContentChangedListener<LocaleSetting>() {
                @Override
                public void onNewValue(final LocaleSetting newLocalesSetting) {
                    // Fires on every Alexa locale setting change. When RRO installation is
                    // supported, the loading screen is dismissed on every call, even when no
                    // refresh follows; LocaleUpdateRunnable leaves that dismissal to this
                    // observer.
                    Log.i(TAG, "mLocaleSettingObserver.onNewValue: Received new locale setting="
                            + newLocalesSetting + ", cached setting=" + mCachedLocaleSetting
                            + ", mLocaleUpdateStarted=" + mLocaleUpdateStarted);

                    // Dismiss loading screen
                    if (com.amazon.storage.rro.Utils.isRROInstallationFeatureSupported(
                            LanguageSelectActivity.this.mContext)) {
                        Log.i(TAG, "mLocaleSettingObserver.onNewValue: Dismissing loading screen");
                        SettingsApplication settingsInstance = SettingsApplication.sInstance;
                        RROInstallationProgressScreenOnSettingsCore.dismissLoadingScreen(
                                settingsInstance.getApplicationContext());
                    }

                    // Refreshes only for a value that differs from the cache while no update of
                    // this screen is in progress. During setLocale the flag is true, so the
                    // notification is only logged. The refresh itself runs through runOnUiThread.
                    if (!mCachedLocaleSetting.equals(newLocalesSetting) && !mLocaleUpdateStarted) {
                        Log.i(TAG, String.format("Alexa locale setting updated to %s, refreshing UI",
                                newLocalesSetting));
                        mCachedLocaleSetting = newLocalesSetting;
                        runOnUiThread(new LocaleSettingRefresher(LanguageSelectActivity.this));
                    } else {
                        Log.i(TAG, "mLocaleSettingObserver: No UI refresh needed - settings equal="
                                + mCachedLocaleSetting.equals(newLocalesSetting)
                                + ", update in progress=" + mLocaleUpdateStarted);
                    }
                }
            };

    // Observer for Alexa locale info updates
    public final BaseContentObserver.ContentChangedListener mAlexaSupportedLocaleObserver =
            new BaseContentObserver.ContentChangedListener<AlexaSupportedLocaleInfo>() {
                @Override
                public void onNewValue(final AlexaSupportedLocaleInfo newValue) {
                    final String metricSource = "g28n/2/02330400";
                    final String inputMetricName = "langSelectCounter";
                    final String eventMetricKey = "langSelectKey";
                    final String eventMetricValue = "ALEXA_SUPPORTED_LOCALE_INFO_REFRESHED";

                    MinervaMetricHelper.recordCounterMetrics(LanguageSelectActivity.this.mContext,
                            "5f68roj5", metricSource, inputMetricName, Collections.singletonList(
                                    Pair.create(eventMetricKey, eventMetricValue)));

                    Log.i(TAG, "Alexa locale info fetched");
                }
            };

    /*
    * When touch exploration gets toggled with the language selection page open,
    * the layout needs to be refreshed. To do so, the onTouchExplorationStateChanged()
    * callback calls recreate() on the activity when isResumed is true (which must be tracked).
    */
    public boolean isResumed = false;
    public AccessibilityManager mAccessibilityManager;
    /**
     * Registered in onResume and removed in onPause. The enabled value it receives is ignored; any
     * toggle while resumed recreates the activity.
     */
    public final AccessibilityManager.TouchExplorationStateChangeListener
            mTouchExplorationStateChangeListener = enabled -> {
                if (isResumed) {
                    recreate();
                }
            };

    /**
     * Runs on a single worker thread from onCreate, which blocks for at most two seconds waiting
     * for it. On a timeout the task is not interrupted, so it may still set both flags after the
     * page is shown.
     */
    public final Runnable recommendationFetcher = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Starting Arcus config fetch to get recommended locales for device");
            // Config is fetched only when this shared preference is true. With its default of
            // false, nothing is fetched and both flags keep their values.
            boolean enableUpdateSynchronization =
                    PreferenceManager.getDefaultSharedPreferences(settingsConfigProvider.mContext)
                            .getBoolean("arcusConfigSyncOnAccountChange", false);
            if (enableUpdateSynchronization) {
                mRemoteConfig = settingsConfigProvider.getConfig();
                // A null config leaves the static flag false, so no recommended tags appear and
                // the next onCreate tries again.
                if (mRemoteConfig != null) {
                    recommendedLocalesHaveBeenFetched = true;
                    mSingleLocaleRecommendationsFetched = true;
                    Log.i(TAG, "Recommended locales have been fetched");
                }
            } else {
                Log.e(TAG, "Arcus config is not fetched on Account registration");
            }
        }
    };

    @NonNull
    @Override
    public Layout createLayout() {
        final Layout layout = new Layout();
        final Resources resources = getResources();
        final Layout.Header.Builder alexaHeaderBuilder =
                new Layout.Header.Builder(-1, resources, "language_key");
        alexaHeaderBuilder.icon(R.drawable.icon_preferences);
        alexaHeaderBuilder.title(R.string.preferences_card);
        alexaHeaderBuilder.mHeader.mAppearance.mHeaderTitle =
                resources.getString(R.string.language_settings_title);
        final Layout.Header.Builder detailsBuilder =
                (Layout.Header.Builder) alexaHeaderBuilder.detailsPane(R.string.language_settings_details);
        detailsBuilder.intentAction("com.amazon.device.settings.action.LANGUAGE");
        final Layout.Header languageHeader =
                ((Layout.Header.Builder) detailsBuilder.enableCevicheEvents(false)).mHeader;
        languageHeader.add(mLanguageLayoutGetter);
        languageHeader.mParent = null;
        layout.mChildren.add(languageHeader);
        return layout;
    }

    public final Layout.LayoutGetter mLanguageLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            if (!localeInfoListHasBeenPopulated) {
                Log.i(TAG, "Populating locale info list - Recommended locales have been fetched: "
                        + recommendedLocalesHaveBeenFetched);
                // Replaces the static list with a fresh list for this device. Every later step
                // mutates or replaces this list.
                mLocaleInfoList = mLocaleListProvider.getAllLocalesByDevice(mDeviceInfo);

                // Get allowed languages from Intent extra if provided, and convert to language codes
                Optional<Set<String>> allowedLanguages = Optional.empty();
                String[] allowedLanguagesArray =
                        getIntent().getStringArrayExtra("allowedLanguages");

                if (allowedLanguagesArray != null && allowedLanguagesArray.length > 0) {
                    // Empty codes are dropped and the rest lowercased, so {"EN-us", "", "fr"}
                    // becomes {"en-us", "fr"}. If every code was empty, allowedLanguages stays
                    // empty.
                    Set<String> languageCodeSet = Arrays.stream(allowedLanguagesArray)
                            .filter(new NonEmptyLanguageFilter())
                            .map(String::toLowerCase)
                            .collect(Collectors.toSet());
                    if (!languageCodeSet.isEmpty()) {
                        allowedLanguages = Optional.of(languageCodeSet);
                        Log.d(TAG, "Intent contains " + languageCodeSet.size()
                                + " allowed languages: " + languageCodeSet);
                    } else {
                        Log.d(TAG, "No valid language codes found in intent extra");
                    }
                } else {
                    Log.d(TAG, "No allowed languages specified in intent");
                }
                boolean isHotelMode = false;
                LocaleSetting currentSetting = mSettingHandler.getSetting(mContext);

                // The secure setting is read only when an allowed set exists. A missing
                // device_mode counts as not hotel mode.
                if (allowedLanguages.isPresent()) {
                    try {
                        // Device mode 2 is hotel mode
                        isHotelMode = mSecureSettingsHelper.getInt("device_mode") == 2;
                    } catch (Settings.SettingNotFoundException ex) {
                        isHotelMode = false;
                    }
                }

                // Filtering needs both an allowed set and hotel mode. Outside hotel mode the
                // allowed set is ignored and the full list, with dynamic locales, is shown.
                if (allowedLanguages.isPresent() && isHotelMode) {
                    Log.d(TAG, "Intent filtering active in hotel mode, not adding dynamic locales");
                    Predicate<LocaleInfo> filter =
                            new HotelModeLocaleFilter(LanguageSelectActivity.this,
                                    allowedLanguages, currentSetting);
                    // Replaces the list with a filtered copy. Entries that throw during the check
                    // are dropped, and the current setting is kept even when it is not allowed.
                    mLocaleInfoList = mLocaleInfoList.stream()
                            .filter(filter)
                            .collect(Collectors.toList());
                } else {

                    // Dynamic locale interleaving
                    for (LocaleInfo localeInfo : mDynamicLocaleList) {
                        if (getIndexOfLocale(localeInfo.getLocaleSetting().getPrimaryLocale()
                                .toLanguageTag()) == -1) {
                            // Runs only for a dynamic locale whose primary language tag matches no
                            // entry's locale code, so locales already in the device list are not
                            // added twice. The voice text and its accessibility description come
                            // from the current Alexa supported-locale info and are stored on the
                            // entry for LanguageDetailsProvider.
                            AlexaSupportedLocaleInfo alexaSupportedLocalesInfo =
                                    mLocaleListProvider.getAlexaSupportedLocalesManager()
                                            .getAlexaSupportedLocalesInfo();
                            String alexaVoiceLanguageText =
                                    LocalePageTextProvider.getAlexaVoiceLanguageText(mContext,
                                            localeInfo.getLocaleSetting(),
                                            alexaSupportedLocalesInfo);
                            String alexaVoiceLanguageAccessibilityDescription =
                                    LocalePageTextProvider
                                            .getAlexaVoiceLanguageAccessibilityDescription(mContext,
                                                    localeInfo.getLocaleSetting(),
                                                    alexaSupportedLocalesInfo);
                            localeInfo.setAlexaVoiceLanguage(alexaVoiceLanguageText);
                            localeInfo.setAlexaVoiceLanguageAccessibilityDescription(
                                    alexaVoiceLanguageAccessibilityDescription);
                            // If placeAfter matches index 3, the entry goes in at index 4. An
                            // empty or unknown placeAfter gives -1 and the entry goes to the top.
                            // Because each insert shifts later entries, an earlier dynamic locale
                            // can serve as the placeAfter target of a later one.
                            int placeAfter = getIndexOfLocale(localeInfo.getPlaceAfter());
                            if (placeAfter >= 0 && placeAfter < mLocaleInfoList.size()) {
                                mLocaleInfoList.add(placeAfter + 1, localeInfo);
                            } else {
                                // Add to top of list if placeAfter not defined or locale not supported
                                mLocaleInfoList.add(0, localeInfo);
                            }
                        }
                    }
                }

                // Recommendations apply only when the static fetch flag is set. Single locales get
                // rank 1 through setRecommendationFlag, then recommended DLS pairs get rank 2
                // below.
                if (recommendedLocalesHaveBeenFetched) {
                    setRecommendationFlag();
                    if (!mSingleLocaleRecommendationsFetched) {
                        Log.i(TAG, "Single locale recommendations not fetched yet,"
                                + " ignoring adding recommendations for DLS pairs");
                    } else {
                        AlexaSupportedLocaleInfo alexaSupportedLocalesInfo =
                                mLocaleListProvider.getAlexaSupportedLocalesManager().
                                        getAlexaSupportedLocalesInfo();
                        if (alexaSupportedLocalesInfo == null) {
                            Log.e(TAG, "Alexa Locale info not available, ignoring adding"
                                    + " recommended language pairs");
                        } else {
                            Set<LocaleSetting> recommendedDLSPairs =
                                    alexaSupportedLocalesInfo.getRecommendedDLSPairs();
                            if (recommendedDLSPairs == null || recommendedDLSPairs.size() == 0) {
                                Log.i(TAG, "No recommended language pairs.");
                            } else {
                                // Each pair is matched by full LocaleSetting equality against the
                                // first equal entry; pairs not in the list are skipped. An entry
                                // already given rank 1 is set to rank 2 if it is also a
                                // recommended pair.
                                for (LocaleSetting dlsPairSetting : recommendedDLSPairs) {
                                    int index = -1;
                                    for (int i = 0; i < mLocaleInfoList.size(); i++) {
                                        if (mLocaleInfoList.get(i).getLocaleSetting()
                                                .equals(dlsPairSetting)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (index > -1) {
                                        LocaleInfo localeInfo = mLocaleInfoList.get(index);
                                        Log.i(TAG, "Setting recommended flag for Locale Pair:"
                                                + dlsPairSetting);
                                        localeInfo.setRecommended(true);
                                        localeInfo.setRecommendedRank(2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            final Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder();
            // Alexa voice details are shown on every device that is not RSE. On RSE devices they
            // are shown only where Alexa is supported in the preferred marketplace.
            final boolean shouldShowAlexaVoiceInfo = !DeviceConfig.isRseDevice(getApplicationContext())
                    || (Utils.isAlexaSupported(getApplicationContext(),
                    UserLocationManager.getPreferredMarketplace()));

            if (!localeInfoListHasBeenPopulated) {
                Log.i(TAG, "Sorting locales based on recommendation flag");
                // Sorts by ascending rank. Collections.sort is stable, so entries of equal rank
                // keep their order, including dynamic-locale placements.
                Collections.sort(mLocaleInfoList, new RecommendedRankComparator());

                final int currentLocaleIndex = getCurrentLocaleIndex();
                if (currentLocaleIndex >= 0 && currentLocaleIndex < mLocaleInfoList.size()) {

                    LocaleInfo currentLocale = mLocaleInfoList.get(currentLocaleIndex);
                    LocaleInfo topLocale =  mLocaleInfoList.get(0);

                    // The top entry keeps first place only if it is recommended and its rank is
                    // lower than the current entry's. For example, a top entry of rank 1 and a
                    // current entry of rank 2 at index 5 leave the order as it is. Equal ranks
                    // move the current entry to index 0, and when it is already at 0 the remove
                    // and add leave the list unchanged.
                    boolean shouldPreserveTopLocale = currentLocaleIndex != 0
                            && topLocale.isRecommended()
                            && topLocale.getRecommendedRank() < currentLocale.getRecommendedRank();

                    if (shouldPreserveTopLocale) {
                        Log.d(TAG, "Preserving top recommended locale (rank "
                                + topLocale.getRecommendedRank() + ") over current locale (rank "
                                + currentLocale.getRecommendedRank() + ")");
                    } else {
                        // Move current locale to the top of the list
                        mLocaleInfoList.remove(currentLocaleIndex);
                        mLocaleInfoList.add(0, currentLocale);
                    }
                }
                // From here the list is treated as fixed until onBackPressed clears this flag.
                localeInfoListHasBeenPopulated = true;
                Log.i(TAG, "Locale info list has been populated, caching its state");
            }

            for (int i = 0; i < mLocaleInfoList.size(); i++) {
                final LocaleInfo entry = mLocaleInfoList.get(i);
                // Recommended rows get the tag at the end of both title and content description.
                // Title and tag are always joined with a space, so rows that are not recommended
                // end in a trailing space.
                String recommendedTag = "";
                if (entry.isRecommended()) {
                    recommendedTag = LanguageSelectActivity.this.getResources().getString(
                            R.string.language_recommended_tag);
                }
                // When region-name accessibility is unsupported and a region description exists,
                // that description is appended directly to the title description before the tag.
                // The id passed is the list index, which onSelectionItemClicked uses to look up
                // the entry.
                builder.add(
                        entry.getTitle() + " " + recommendedTag,
                        (entry.isRegionNameAccessibilityUnSupported()
                                && entry.getRegionContentDescription() != null
                                ? (entry.getTitleContentDescription()
                                + entry.getRegionContentDescription())
                                : entry.getTitleContentDescription())
                                + recommendedTag,
                        entry.getRegionName(),
                        i,
                        new LanguageDetailsProvider(
                                LanguageSelectActivity.this,
                                entry,
                                shouldShowAlexaVoiceInfo),
                        entry.getMetricName(),
                        true
                );
            }
            // getCurrentLocaleIndex never returns a negative value, so only the upper bound is
            // checked. It is recomputed from the handler's setting on every call, so after a
            // locale update the selection follows the new setting.
            final int currentLocaleIndex = getCurrentLocaleIndex();
            if (currentLocaleIndex < mLocaleInfoList.size()) {
                // If mLocaleInfoList is smaller when the index is created
                // index points to outside the list
                builder.select(currentLocaleIndex);
            } else {
                Log.w(TAG, "mLanguageLayoutGetter.get(): Index out of bounds, not selecting any item");
            }
            final Layout layout = new Layout();
            builder.mCevicheEnabledForSelectionGroup = false;
            Layout.LayoutTreeNode languageGroup = builder.build();
            languageGroup.mParent = null;
            layout.mChildren.add(languageGroup);
            return layout;
        }
    };

    // Get the index of the locale tag in the mLocaleInfoList.
    public static int getIndexOfLocale(final String localeTag) {
        // Scans the static list in order and returns the first entry whose LocaleUtils code equals
        // the tag exactly. Returns -1 for a null or empty tag, or when nothing matches. It serves
        // both the duplicate check for dynamic locales and the recommended-tag lookup.
        if (TextUtils.isEmpty(localeTag)) {
            return -1;
        }

        for (int i = 0; i < mLocaleInfoList.size(); i++) {
            if (localeTag.equals(LocaleUtils.getLocaleCode(
                    mLocaleInfoList.get(i).getLocaleSetting()))) {
                return i;
            }
        }

        return -1;
    }

    // Marks the locales recommended for the country of residence in the remote config.
    private void setRecommendationFlag() {
        // Looks up the recommended tags for the user's country of residence and gives rank 1 to
        // every matching entry; tags absent from the list are ignored. A null config, a null map
        // or an empty list leaves every entry unchanged.
        if (mRemoteConfig == null) {
            Log.e(TAG, "setRecommendationFlag: mRemoteConfig is null, cannot set recommended tag on languages");
            return;
        }
        Map<String, List<String>> recommendedLocalesConfig = mRemoteConfig.getRecommendedLocales();
        List<String> recommendedLocales;
        if (recommendedLocalesConfig == null) {
            Log.wtf(TAG, "Recommended locales config is null, returning null results");
            recommendedLocales = null;
        } else {
            recommendedLocales = recommendedLocalesConfig.get(UserLocationManager.getCountryOfResidence());
        }
        if (recommendedLocales == null || recommendedLocales.isEmpty()) {
            Log.i(TAG, "No recommended languages for current region.");
            return;
        }
        for (String localeTag : recommendedLocales) {
            int index = getIndexOfLocale(localeTag);
            if (index > -1) {
                LocaleInfo localeInfo = mLocaleInfoList.get(index);
                Log.i(TAG, "Setting recommended flag for:" + localeTag);
                localeInfo.setRecommended(true);
                localeInfo.setRecommendedRank(1);
            }
        }
    }

    /**
     * Requires a present Optional, because get() throws on an empty one; HotelModeLocaleFilter
     * catches that and drops the entry. The locale code must equal one of the lowercased intent
     * codes exactly.
     */
    boolean isLocaleAllowedByFilter(final LocaleSetting localeSetting,
            final Optional<Set<String>> allowedLanguages) {
        return allowedLanguages.get().contains(LocaleUtils.getLocaleCode(localeSetting));
    }

    /**
     * Returns an index into the static list that is never negative. A match at the top and no
     * match at all both return 0, so callers cannot tell them apart. With no current setting, the
     * default locale is used for the migration check.
     */
    public int getCurrentLocaleIndex() {
        LocaleSetting currentSetting = mSettingHandler.getSetting(mContext);
        Locale deviceLocale = (currentSetting != null)
                ? currentSetting.getPrimaryLocale() : Locale.getDefault();

        AlexaSupportedLocaleInfo alexaLocaleInfo = mLocaleListProvider
                .getAlexaSupportedLocalesManager().getAlexaSupportedLocalesInfo();
        boolean isDeviceVoiceview = LocaleUtils.isVoiceWithoutAlexaLocale(
                deviceLocale, alexaLocaleInfo);
        // The DLS-pair lookup applies only when LocaleUtils reports the device locale as a
        // voice-without-Alexa locale. Otherwise, or when that lookup finds nothing, an exact
        // setting match is used.
        if (isDeviceVoiceview) {
            int migratedIndex = findMigrationDLSPairIndex(deviceLocale);
            if (migratedIndex >= 0) {
                Log.i(TAG, "findMigrationDLSPairIndex: matched at " + migratedIndex);
                return migratedIndex;
            }
        }

        return findPrimaryLocaleIndex(currentSetting);
    }

    private int findMigrationDLSPairIndex(final Locale deviceLocale) {
        LocaleSetting alexaLocaleSetting = mLocaleSettingManager.getCurrentLocaleSetting();
        Log.d(TAG, "findMigrationDLSPairIndex: deviceLocale=" + deviceLocale
                + ", alexaPrimary=" + (alexaLocaleSetting != null
                        ? alexaLocaleSetting.getPrimaryLocale() : "null")
                + ", alexaSecondary=" + (alexaLocaleSetting != null
                        ? alexaLocaleSetting.getSecondaryLocalesCode() : "null"));

        // There is a mismatch only when the Alexa setting exists, is not a DLS pair, and has a
        // primary locale different from the device locale. Without one the caller falls back to an
        // exact setting match.
        boolean hasMismatch = alexaLocaleSetting != null
                && !alexaLocaleSetting.isDLSPair()
                && !alexaLocaleSetting.getPrimaryLocale().equals(deviceLocale);

        if (!hasMismatch) {
            return -1;
        }

        int index = -1;
        // Returns the first DLS-pair entry whose primary locale equals the device locale, or -1 if
        // there is none.
        for (int i = 0; i < mLocaleInfoList.size(); i++) {
            LocaleSetting locale = mLocaleInfoList.get(i).getLocaleSetting();
            if (locale.isDLSPair() && locale.getPrimaryLocale().equals(deviceLocale)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Uses full LocaleSetting equality, so an entry with the same primary locale but different
     * secondary locales does not match. A null setting matches nothing under the equals contract,
     * which yields 0.
     */
    private int findPrimaryLocaleIndex(final LocaleSetting currentSetting) {
        for (int i = 0; i < mLocaleInfoList.size(); i++) {
            if (mLocaleInfoList.get(i).getLocaleSetting().equals(currentSetting)) {
                return i;
            }
        }
        Log.d(TAG, "getCurrentLocaleIndex: no match found, returning 0");
        return 0;
    }

    /**
     * True only when the primary locale and every secondary locale are voice-without-Alexa
     * locales. With null or empty secondary locales, the primary alone decides.
     */
    public boolean isVoiceWithoutAlexaLocale(final LocaleInfo localeInfo) {
        AlexaSupportedLocaleInfo alexaLocaleInfo = mLocaleListProvider
                .getAlexaSupportedLocalesManager().getAlexaSupportedLocalesInfo();
        LocaleSetting localeSetting = localeInfo.getLocaleSetting();

        boolean primaryIsVoiceView = LocaleUtils.isVoiceWithoutAlexaLocale(
                localeSetting.getPrimaryLocale(), alexaLocaleInfo);
        if (!primaryIsVoiceView) {
            return false;
        }
        List<Locale> secondaryLocales = localeSetting.getSecondaryLocales();
        if (secondaryLocales == null) {
            return true;
        }
        for (Locale secondaryLocale : secondaryLocales) {
            if (!LocaleUtils.isVoiceWithoutAlexaLocale(secondaryLocale, alexaLocaleInfo)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Must come first: providers, helpers, observers and getCurrentLocaleIndex all read
        // mContext.
        mContext = this;
        mAccessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);

        final SettingsApplication application = SettingsApplication.sInstance;
        mDynamicLocaleList = application.getDynamicLocaleConfig().getDynamicLocaleList();

        mLocaleSettingManager = application.getLocaleSettingManager();
        mCachedLocaleSetting = mLocaleSettingManager.getCurrentLocaleSetting();

        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.LOCALE);

        settingsConfigProvider = new SettingsConfigProvider(mContext);
        mLocaleListProvider = SettingsApplication.sInstance.getLocaleListProvider();

        mDeviceInfo = DeviceInfo.getInstance();
        mSecureSettingsHelper = new SecureSettingsHelper(mContext);
        mFarFieldConfigProvider = new FarFieldConfigProvider(mContext);

        // A previous instance already fetched, so this instance is marked as fetched without
        // starting another worker.
        if (recommendedLocalesHaveBeenFetched) {
            Log.i(TAG, "Recommended locales have already been fetched");
            mSingleLocaleRecommendationsFetched = true;
        } else {
            // Blocks the UI thread for up to two seconds. shutdown accepts no new tasks but lets
            // the running fetch finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(recommendationFetcher);
            executor.shutdown();
            try {
                // Wait for config to be fetched for 2 seconds, otherwise continue with locales page
                boolean ignored = executor.awaitTermination(2, TimeUnit.SECONDS);
                if (!ignored) {
                    Log.e(TAG, "Timeout when fetching recommended locales,"
                            + " recommended tag will not be shown on languages");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted exception during Arcus config fetch on LanguageSelectActivity");
                // An interrupt during the wait is rethrown unchecked, so onCreate fails instead of
                // continuing.
                throw new RuntimeException(e);
            }
        }

        // The far-field config is prefetched only on smart TVs with far-field support, the same
        // condition setLocale checks before showing the privacy screen.
        if (mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.FAR_FIELD_SUPPORT) && Utils.isSmartTv(mContext)) {
            Log.i(TAG, "Pre-fetching FarField config from Arcus");
            mFarFieldConfigProvider.fetchConfig(null);
        } else {
            Log.d(TAG, "prefetchFarFieldConfig: not SmartTV or FF disabled, skip");
        }

        // Observers are registered after super.onCreate and removed in onDestroy.
        super.onCreate(bundle);

        mLocaleSettingManager.addContentChangedListener(mLocaleSettingObserver);

        mLocaleListProvider.getAlexaSupportedLocalesManager()
                .addContentChangedListener(mAlexaSupportedLocaleObserver);

        String previousScreen = getIntent().getStringExtra("parent_screen_name");

        if (previousScreen != null) {
            mCevicheMetricsHelper.emitScreenAppearEvent("language_key", previousScreen);
        }

        // Assumes the static list already holds the returned index, which is at least 0.
        int currentLocaleIndex = getCurrentLocaleIndex();
        String currentLocaleCode =
                LocaleUtils.getLocaleCode(mLocaleInfoList.get(currentLocaleIndex).getLocaleSetting());
        mCevicheMetricsHelper.emitSelectionGroupAppearEventForKey("language_key", currentLocaleCode);

        // Set by the relaunch intent from LocaleUpdateRunnable, so the locale change workflows
        // start once in the relaunched process.
        if (getIntent().getBooleanExtra("forceCardPushService", false)) {
            Log.w(TAG, "Forcing locale change workflows, after application restart.");
            Context context = mContext.getApplicationContext();
            Utils.startLocaleChangeWorkflows(context);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        isResumed = true;
        // The list is refreshed on every resume so the selection reflects changes made while the
        // screen was away.
        mLanguageLayoutGetter.refreshView();
        mAccessibilityManager.addTouchExplorationStateChangeListener(
                mTouchExplorationStateChangeListener);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        // These removals match the two registrations in onCreate.
        mLocaleSettingManager.removeContentChangedListener(mLocaleSettingObserver);

        mLocaleListProvider.getAlexaSupportedLocalesManager()
                .removeContentChangedListener(mAlexaSupportedLocaleObserver);
    }

    @Override
    public void onHeaderClicked(final Layout.Header header) {
        super.onHeaderClicked(header);

        final String metricSource = "g28n/2/02330400";
        final String inputMetricName = "langSelectCounter";
        final String eventMetricKey = "langSelectKey";
        // The counter is keyed by the clicked header's own metric name.
        final String eventMetricValue = header.getMetricName();

        MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5", metricSource, inputMetricName,
                Collections.singletonList(Pair.create(eventMetricKey, eventMetricValue)));
    }

    @Override
    public void onSelectionItemClicked(@NonNull final Layout.SelectionGroup selectionGroup,
            final int itemId) {
        super.onSelectionItemClicked(selectionGroup, itemId);
        // The current entry is taken before any change, so the selection-change event carries the
        // old and new locale codes.
        int currentLocaleIndex = getCurrentLocaleIndex();
        final LocaleInfo currentLocale = mLocaleInfoList.get(currentLocaleIndex);
        final LocaleInfo selectedLocale = mLocaleInfoList.get(itemId);

        final String previousLocaleCode = LocaleUtils.getLocaleCode(currentLocale.getLocaleSetting());
        final String newLocaleCode = LocaleUtils.getLocaleCode(selectedLocale.getLocaleSetting());

        mCevicheMetricsHelper.emitSelectionChangeEvent("language_key",
                previousLocaleCode, newLocaleCode);

        final String metricSource = "uyo8/2/02330400";
        final String inputMetricName = "languageChangeCounter";

        // Metric names carry a 9 character prefix that is stripped
        final List<Pair<String, String>> eventAttributes = new ArrayList<>();
        // Both metric names must be at least nine characters long, or substring throws. The old
        // value is read from the metric name stored for the group's own id.
        final String eventMetricValue = selectionGroup.getMetricNameById(itemId).substring(9);
        final String eventMetricOldValue = selectionGroup.getMetricNameById(
                selectionGroup.getId()).substring(9);

        final String eventKey3 = "newValue";
        eventAttributes.add(Pair.create(eventKey3, eventMetricValue));
        final String eventKey2 = "oldValue";
        eventAttributes.add(Pair.create(eventKey2, eventMetricOldValue));

        if (getIntent().getStringExtra("parent_screen_name") != null) {
            mCevicheMetricsHelper.emitScreenDisappearEvent("language_key");
        }

        // Only an index inside the list starts a locale change; any other index is only logged.
        if (itemId >= 0 && itemId < mLocaleInfoList.size()) {

            if (com.amazon.storage.rro.Utils.isRROInstallationFeatureSupported(mContext)) {
                // Stored on the activity so RroInstallCallback can apply this entry once the
                // install succeeds.
                mChosenLocaleInfo = mLocaleInfoList.get(itemId);
                Locale locale = mChosenLocaleInfo.getLocaleSetting().getPrimaryLocale();

                // The loading screen stays up until the locale-setting observer or
                // LocaleUpdateRunnable's relaunch dismisses it, or until an error screen is shown.
                RROInstallationProgressScreenOnSettingsCore.showLoadingScreen(
                        mContext.getApplicationContext(), locale.getLanguage());

                long startTime = SystemClock.elapsedRealtime();

                final RROServiceClient client = new RROServiceClient(getApplicationContext());
                RROInstallationStateObserver observer = new RROInstallationStateObserver(
                        getApplicationContext());
                // The rollback target is taken before any change, so it names the setting active
                // before this selection.
                LocaleInfo rollbackLocale = mLocaleInfoList.get(getCurrentLocaleIndex());
                Log.i(TAG, "Rollback locale set to: " + rollbackLocale);

                RroInstallCallback callback =
                        new RroInstallCallback(LanguageSelectActivity.this, startTime, observer,
                                locale, rollbackLocale, client);

                // Adding Callback
                observer.registerInstallationStateChangeForAllRROSupportedInstallation(callback);

                boolean isSubmitted =
                        client.installRROsForLanguage(locale, InstallReason.LANGUAGE_SELECT);

                // When submission fails, the time from the click to now is recorded, the callback
                // is unregistered and the error screen shown; setLocale is not called.
                if (!isSubmitted) {
                    Log.e(TAG, "Failed to submit installation request.");
                    RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectSubmitFail",
                            "com.amazon.tv.settings.v2");
                    long endTime = SystemClock.elapsedRealtime();
                    long submitTime = endTime - startTime;
                    RROMetricsRecorder.recordTimingMetricForPackage("rroLanguageSelectTotalSubmitFailureTimeMs",
                            "com.amazon.tv.settings.v2", submitTime);
                    Log.i(TAG, "Language select RRO submit failure time: " + submitTime
                            + "ms for locale: " + locale);
                    observer.unRegisterCallbacks();
                    RROInstallationProgressScreenOnSettingsCore.showErrorScreen(mContext, locale);
                }
            } else {
                setLocale(mLocaleInfoList.get(itemId));
            }
            // Recorded for every valid item, whether the locale was applied directly, is waiting
            // on an install, or failed to submit.
            MinervaMetricHelper.recordCounterMetrics(
                    mContext, "5f68roj5", metricSource, inputMetricName, eventAttributes);
        } else {
            Log.e(TAG, "onSelectionItemClicked: Locale not found; invalid selection itemId=" + itemId
                    + ", mLocaleInfoList.size=" + mLocaleInfoList.size());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the listener is removed, matching the order set in onResume.
        isResumed = false;
        mAccessibilityManager.removeTouchExplorationStateChangeListener(
                mTouchExplorationStateChangeListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed");

        // Clearing both static flags makes the next onCreate fetch recommendations again and the
        // next layout build rebuild the list.
        localeInfoListHasBeenPopulated = false;
        recommendedLocalesHaveBeenFetched = false;

        String previousScreen = getIntent().getStringExtra("parent_screen_name");
        boolean isLocaleSelected = getIntent().getBooleanExtra("isLanguageSelected", false);
        CevicheMetricsHelper cevicheMetricsHelper = mCevicheMetricsHelper;
        // isLanguageSelected is set by LocaleUpdateRunnable after a successful update.
        if (isLocaleSelected && "preferences_key".equals(previousScreen)) {
            cevicheMetricsHelper.emitScreenDisappearEvent("preferences_key");
        }
    }

    public void setLocale(final LocaleInfo localeInfo) {
        Log.i(TAG, "setLocale: Setting locale to " + localeInfo.getTitle()
                + ", primaryLocale=" + localeInfo.getLocaleSetting().getPrimaryLocale());
        // Set before the request so observer notifications for this change only log. It is cleared
        // in onUpdateFailed or in onLocaleUpdate.
        mLocaleUpdateStarted = true;
        // Taken before the update, because afterwards getCurrentLocaleIndex follows the new
        // setting.
        final LocaleInfo previousLocaleInfo = mLocaleInfoList.get(getCurrentLocaleIndex());
        Log.i(TAG, "setLocale: previousLocale=" + previousLocaleInfo.getLocaleSetting().getPrimaryLocale()
                + ", newLocale=" + localeInfo.getLocaleSetting().getPrimaryLocale());
        SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                Log.i(TAG, "setLocale.onUpdateSuccess: Locale update successful for "
                        + localeInfo.getTitle() + ", refreshing view");
                onLocaleUpdate(localeInfo.getLocaleSetting());

                if (mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.FAR_FIELD_SUPPORT)
                        && Utils.isSmartTv(mContext)) {
                    boolean wasVoiceWithoutAlexa = isVoiceWithoutAlexaLocale(previousLocaleInfo);
                    boolean isVoiceWithoutAlexa = isVoiceWithoutAlexaLocale(localeInfo);
                    // The privacy screen opens only when the voice-without-Alexa status flips.
                    // enabling_alexa is true when moving away from a voice-without-Alexa locale
                    // and false when moving to one.
                    if (wasVoiceWithoutAlexa != isVoiceWithoutAlexa) {
                        Log.i(TAG, "Privacy screen: launching, enablingAlexa="
                                + wasVoiceWithoutAlexa);
                        Intent intent = new Intent(mContext, AlexaPrivacyInfoActivity.class);
                        intent.putExtra("enabling_alexa", wasVoiceWithoutAlexa);
                        startActivity(intent);
                    } else {
                        Log.d(TAG, "Privacy screen: no flip ("
                                + previousLocaleInfo.getLocaleSetting().getPrimaryLocale()
                                + "=" + wasVoiceWithoutAlexa
                                + " -> " + localeInfo.getLocaleSetting().getPrimaryLocale()
                                + "=" + isVoiceWithoutAlexa + ")");
                    }
                } else {
                    Log.d(TAG, "Privacy screen: not SmartTV or FF disabled, skip");
                }
            }
            @Override
            public void onUpdateFailed() {
                Log.e(TAG, "setLocale.onUpdateFailed: Locale setting update failed for "
                        + localeInfo.getTitle());
                mLocaleUpdateStarted = false;
            }
        };

        mSettingHandler.updateSettingAsync(mContext, localeInfo.getLocaleSetting(),
                UpdateMode.GUI, callback);

        // Recorded right after the request is submitted, before its outcome is known.
        final String eventMetricValue =
                localeInfo.isRecommended() ? "recommended_language_selected"
                        : "non_recommended_language_selected";
        MinervaMetricHelper.recordCounterMetrics(
                mContext, "5f68roj5", "g28n/2/02330400", "langSelectCounter",
                Collections.singletonList(Pair.create(
                        "langSelectKey", eventMetricValue)));
    }

    private void onLocaleUpdate(final LocaleSetting newLocale) {
        // runOnUiThread runs the runnable immediately when already on the UI thread and posts it
        // otherwise. The flag reset and refresh below can therefore run before the runnable
        // updates the cache.
        Log.i(TAG, "onLocaleUpdate: Updating locale to " + newLocale.getPrimaryLocale());
        runOnUiThread(new LocaleUpdateRunnable(LanguageSelectActivity.this, newLocale));
        mLocaleUpdateStarted = false;
        // Refresh layout to update the selected language
        mLanguageLayoutGetter.refreshView();
    }
}
