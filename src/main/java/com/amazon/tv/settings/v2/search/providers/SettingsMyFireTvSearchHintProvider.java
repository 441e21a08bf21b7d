/*
 * Builds the search hints for the device settings area. The tree holds a device card, an About
 * entry with three children and an optional developer-options group. After those come legal
 * entries and the sleep, restart and factory-reset entries. The constructor resolves the
 * marketplace and an optional power manager once, and keeps a SuspendToRamLayout plus, on API 26
 * and above, an ExternalAppSourcesPreference. getSettingsSearchTree reads these kept objects on
 * every rebuild and also looks the marketplace up again for its own checks. Each hint opens its
 * settings screen through an intent action string.
 */
package com.amazon.tv.settings.v2.search.providers;

import amazon.speech.util.AmazonMarketplace;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.device.DevOptionsHandler;
import com.amazon.tv.settings.v2.tv.device.ExternalAppSourcesPreference;
import com.amazon.tv.settings.v2.tv.device.SuspendToRamLayout;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.venezia.flavorutils.FlavorHelpers;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;
import com.android.server.power.AmazonPowerManager;

import java.util.ArrayList;

public class SettingsMyFireTvSearchHintProvider extends SettingsSearchProvider {
    public static final String TAG = Utils.getSafeTag("SettingsMyFireTvSearchHintProvider");
    /**
     * Built once in the constructor and read on every rebuild for the suspend-to-RAM capability
     * and its mPFM value, which gate the deep-sleep hint.
     */
    public final SuspendToRamLayout mSuspendToRamLayout;
    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * constructor uses it; SettingsApplication.sInstance must exist before the provider is
     * created.
     */
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();
    /**
     * Left null below API 26 and passed as-is to Utils.shouldShowDeveloperOptions.
     */
    public ExternalAppSourcesPreference mExternalAppSourcesPreference;

    public SettingsMyFireTvSearchHintProvider() {
        String marketplace = null;
        // A failed marketplace lookup is logged and replaced with an empty string, so construction
        // still finishes.
        try {
            marketplace = UserLocationManager.getPreferredMarketplace();
        } catch (Exception ex) {
            Log.e(TAG, "Could not get user location");
            marketplace = "";
        }
        PackageManager pm = mContext.getPackageManager();
        AmazonPowerManager amPowerMgr = null;
        // The power manager is only requested when the system feature is declared; otherwise
        // SuspendToRamLayout receives null.
        if (pm.hasSystemFeature("com.fireos.sdk.amazon_power_manager")) {
            amPowerMgr = (AmazonPowerManager) mContext.getSystemService(
                "amazonpowermanagerservice");
        }

        mSuspendToRamLayout = new SuspendToRamLayout(this, amPowerMgr,
                DeviceInfo.getInstance(), marketplace);

        CevicheMetricsHelper cm = new CevicheMetricsHelper(CevicheMetrics.getInstance());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mExternalAppSourcesPreference = new ExternalAppSourcesPreference(mContext, cm);
        }
    }

    @Override
    public final ArrayList<SearchHint> getSettingsSearchTree() {
        NonMemberMode nonMemberMode = new NonMemberMode(mContext);
        String marketplace = null;
        try {
            marketplace = UserLocationManager.getPreferredMarketplace();
        } catch (Exception ex) {
            Log.e(TAG, "Could not get user location");
            marketplace = "";
        }
        SettingsApplication settingsApplication = SettingsApplication.sInstance;

        // Preferences are loaded lazily on the shared application object because DevOptionsHandler
        // needs them.
        if (settingsApplication.mPrefs == null) {
            settingsApplication.mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(settingsApplication);
        }
        DevOptionsHandler devOptionsHandler = new DevOptionsHandler(
                mContext, settingsApplication.mPrefs);
        final ArrayList<SearchHint> settingsTree = new ArrayList<>();
        SearchHint.SearchHintBuilderUsingContext myDeviceHint =
                new SearchHint.SearchHintBuilderUsingContext(mContext);
        myDeviceHint.applyId("my_device");
        settingsTree.add(myDeviceHint
                .title(Utils.getDeviceCardTitle(mContext))
                .deepLinkAction("com.amazon.device.settings.action.DEVICE")
                .build());
        SearchHint.SearchHintBuilderUsingContext hint = new SearchHint.SearchHintBuilderUsingContext(mContext);
        hint.applyId("about");
        hint.title(R.string.bueller_about_settings_title);
        hint.description(R.string.about_settings_details);
        // Fixed size of three: product info, storage and updates, all deep-linking to the same
        // ABOUT action as their parent.
        SearchHint[] subHints = new SearchHint[3];
        SearchHint.SearchHintBuilderUsingContext myFireTvHint =
                new SearchHint.SearchHintBuilderUsingContext(mContext);
        myFireTvHint.applyId("my_fire_tv");
        // Smart TVs use a fixed title string; other devices get the product name formatted in its
        // LONG form.
        subHints[0] = myFireTvHint
                .title(Utils.isSmartTv(mContext) ?
                        getString(R.string.about_pane_margo_title) :
                        ProductNameFormatAdapter.format(mContext.getPackageManager(),
                                mContext.getResources(),
                                R.string.about_pane_system_title,
                                ProductNameFormatAdapter.Type.LONG))
                .deepLinkAction("com.amazon.device.settings.action.ABOUT")
                .build();
        SearchHint.SearchHintBuilderUsingContext storageHint =
                new SearchHint.SearchHintBuilderUsingContext(mContext);
        storageHint.applyId("storage");
        storageHint.title(R.string.about_pane_storage_title);
        subHints[1] = storageHint
                .deepLinkAction("com.amazon.device.settings.action.ABOUT")
                .build();
        SearchHint.SearchHintBuilderUsingContext updatesHint =
                new SearchHint.SearchHintBuilderUsingContext(mContext);
        updatesHint.applyId("check_for_updates");
        updatesHint.title(R.string.about_pane_check_for_update_title);
        subHints[2] = updatesHint
                .deepLinkAction("com.amazon.device.settings.action.ABOUT")
                .build();
        hint.children(subHints);
        settingsTree.add(hint
                .deepLinkAction("com.amazon.device.settings.action.ABOUT")
                .build());

        // The whole developer group, with its children, is skipped unless this check passes; its
        // inputs include non-member mode, the ADB flag and the external-sources preference, which
        // is null below API 26.
        if (Utils.shouldShowDeveloperOptions(mContext, devOptionsHandler,
                nonMemberMode.isNonMemberMode(),
                Utils.getAdbFlagStatus(mContext), mExternalAppSourcesPreference)) {

            ArrayList<SearchHint> subHintsDeveloperOptions = new ArrayList<>();
            // The ADB hint is always the first child; the USB debugging hint is added only while
            // USB debugging is enabled.
            subHintsDeveloperOptions.add(FlavorHelpers.buildSearchHint(mContext, "adb_debugging",
                    R.string.enable_adb, R.string.enable_adb_summary,
                    "com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS"));
            if (Utils.isUSBDebuggingEnabled(mContext)) {
                subHintsDeveloperOptions.add(FlavorHelpers.buildSearchHint(mContext, "usb_debugging",
                        R.string.enable_adb_usb, R.string.enable_adb_usb_summary,
                        "com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS"));
            }
            // Exactly one unknown-apps hint is added: install_unknown_apps on API 26 and above,
            // install_app_from_unknown_sources below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                subHintsDeveloperOptions.add(FlavorHelpers.buildSearchHint(mContext,"install_unknown_apps",
                        R.string.install_unknown_apps, R.string.install_unknown_apps_summary,
                        "com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS"));
            }
            else {
                subHintsDeveloperOptions.add(FlavorHelpers.buildSearchHint(mContext,
                        "install_app_from_unknown_sources",
                        R.string.enable_unknown_sources, R.string.enable_unknown_sources_summary,
                        "com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS"));
            }
            // Airplane mode is offered only on Sloane devices in a European marketplace.
            boolean isSloaneInEurope = false;
            if (DeviceInfo.getInstance().getDeviceType() == DeviceInfo.DeviceType.SLOANE) {
                // The match is case-insensitive and stops at the first European code that equals
                // the marketplace looked up in this call.
                for (String code : com.amazon.tv.featureinfolib.Utils.EUROPE) {
                    if (marketplace.equalsIgnoreCase(code)) {
                        isSloaneInEurope = true;
                        break;
                    }
                }
            }
            if (isSloaneInEurope) {
                subHintsDeveloperOptions.add(FlavorHelpers.buildSearchHint(mContext,"airplane_mode",
                        R.string.enable_airplane_mode, R.string.enable_airplane_mode_summary,
                        "com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS"));
            }
            // Deep sleep is offered only on suspend-to-RAM capable devices in a European marketplace.
            boolean showDeepSleep = false;
            // Unlike the airplane-mode check, this one compares the layout's mPFM value rather
            // than the marketplace looked up in this call.
            if (mSuspendToRamLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.STR)) {
                for (String code : com.amazon.tv.featureinfolib.Utils.EUROPE) {
                    if (mSuspendToRamLayout.mPFM.equalsIgnoreCase(code)) {
                        showDeepSleep = true;
                        break;
                    }
                }
            }
            if (showDeepSleep) {
                // Uses the helper builder so the description can carry the FULL formatted product
                // name.
                subHintsDeveloperOptions.add(UnboxedEnumHelpers.createSearchHintBuilder(mContext,
                                "deep_sleep", R.string.suspend_to_ram_settings_title)
                        .description(ProductNameFormatAdapter.format(
                                mContext.getPackageManager(), mContext.getResources(),
                                R.string.suspend_to_ram_settings_details,
                                ProductNameFormatAdapter.Type.FULL))
                        .deepLinkAction("com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS")
                        .build());
            }
            // Reusing the hint variable is harmless because the About hint was already built and
            // added to the tree.
            hint = new SearchHint.SearchHintBuilderUsingContext(mContext);
            hint.applyId("developer_options");
            hint.title(R.string.development_settings_title);
            hint.description(R.string.dev_options_details);
            hint.children(subHintsDeveloperOptions);
            settingsTree.add(hint.deepLinkAction(
                    "com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS").build());
        }
        // The legal entry is always added, whether or not developer options are shown.
        settingsTree.add(FlavorHelpers.buildSearchHint(mContext,"legal_and_compliance",
                R.string.bueller_legal_settings,
                R.string.bueller_legal_settings_details,
                "com.amazon.device.settings.action.LEGAL"));
        // The OEM legal entry is added only when Utils.isOEMSupportsIntent accepts this action.
        // Its title and description fill the OEM app name into format strings.
        final Intent oemLegalIntent = new Intent("com.amazon.ftv.settings.action.OEM_Legal");
        if(Utils.isOEMSupportsIntent(mContext, oemLegalIntent)) {
            SearchHint.SearchHintBuilderUsingContext oemLegalHint =
                    new SearchHint.SearchHintBuilderUsingContext(mContext);
            oemLegalHint.applyId("legal_and_compliance_oem");
            settingsTree.add(oemLegalHint
                    .title(String.format(getString(R.string.oem_legal_settings),
                            Utils.getOEMAppName(mContext)))
                    .description(String.format(getString(R.string.oem_legal_settings_details),
                            Utils.getOEMAppName(mContext)))
                    .deepLinkAction("com.amazon.ftv.settings.action.OEM_Legal")
                    .build());
        }
        // Sleep is omitted for device types in the disabled set. For example, a smart TV in the JA
        // marketplace gets the Japanese smart-TV details, other smart TVs get the general smart-TV
        // text, and other devices get sleep_settings_details. This comparison uses case-sensitive
        // equals, unlike the European checks.
        if(!RseCaps.SLEEP_BUTTON_DISABLED_DEVICES.contains(DeviceInfo.getInstance().getDeviceType())) {
            int smartTvSleepDetails = marketplace.equals(AmazonMarketplace.JA.mPfm)
                    ? R.string.sleep_settings_details_smart_tv_jp
                    : R.string.sleep_settings_details_smart_tv;
            settingsTree.add(UnboxedEnumHelpers.createSearchHintBuilder(mContext,"sleep",
                            R.string.sleep_settings_title)
                    .description(ProductNameFormatAdapter.format(
                            mContext.getPackageManager(), mContext.getResources(),
                            (Utils.isSmartTv(mContext) ? smartTvSleepDetails
                                    : R.string.sleep_settings_details),
                            ProductNameFormatAdapter.Type.FULL))
                    .deepLinkAction("com.amazon.device.settings.action.DEVICE")
                    .build());
        }
        // Restart is omitted for device types listed in its own disabled set, which is separate
        // from the sleep set.
        if(!RseCaps.RESTART_BUTTON_DISABLED_DEVICES.contains(DeviceInfo.getInstance().getDeviceType())) {
            settingsTree.add(UnboxedEnumHelpers.createSearchHintBuilder(mContext, "restart",
                            R.string.restart_settings_title)
                    .description(ProductNameFormatAdapter.format(
                            mContext.getPackageManager(), mContext.getResources(),
                            R.string.restart_settings_details,
                            ProductNameFormatAdapter.Type.FULL))
                    .deepLinkAction("com.amazon.device.settings.action.DEVICE")
                    .build());
        }
        // Factory reset is always added and always comes last.
        settingsTree.add(UnboxedEnumHelpers.createSearchHintBuilder(mContext,"factory_reset",
                        R.string.factory_reset_title)
                .description(ProductNameFormatAdapter.format(
                        mContext.getPackageManager(), mContext.getResources(),
                        R.string.bueller_factory_reset_settings_details,
                        ProductNameFormatAdapter.Type.FULL))
                .deepLinkAction("com.amazon.device.settings.action.DEVICE")
                .build());
        // The resulting order is device card, About, optional developer options, legal, optional
        // OEM legal, optional sleep, optional restart, and factory reset.
        return settingsTree;
    }
}
