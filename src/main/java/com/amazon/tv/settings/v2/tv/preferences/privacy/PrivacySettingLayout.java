/*
 * Serves as the hub for the Privacy settings screen: the constructor builds the per-setting layout
 * helpers once, the getter classes read them to assemble the screen, and this class handles its
 * action and switch clicks. onActionClicked dispatches on action id to cookie preference,
 * advertising-ID reset, the photos toggle, the ads privacy choices dialog, the app-sharing id
 * range and the PACT consent id range. onSwitchClicked writes the opposite state for four switches
 * through their handlers. Network-dependent actions first call performConnectivityCheck, which
 * prompts and aborts while the connection is down. Every getter field points back at this
 * instance, so they share its context, device flags and helpers.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import amazon.app.ads.AdvertisingIdManager;
import amazon.speech.simclient.event.UnboxedEnums;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.adidmanager.manager.AmazonAdIdManager;
import com.amazon.fossettingsphotosaccessor.PhotosEnablement;
import com.amazon.p11.spy.logging.Logg;
import com.amazon.pact.api.AmazonPrivacyAndConsentTooling;
import com.amazon.pact.exceptions.PactError;
import com.amazon.pact.model.common.DocumentContext;
import com.amazon.pact.model.common.DocumentSnapshot;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarActivityRunnable;
import com.amazon.tv.settings.v2.tv.preferences.ManageStoredEmailLayout;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings.PactSettingLayout;
import com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings.PactSettingLayoutManager;
import com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings.PactSettingModel;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.settingslib.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PrivacySettingLayout {
    public static final String TAG = Utils.getSafeTag("PrivacySettingLayout");
    /**
     * Node and action ids that the privacy screen handles, matching the cases in onActionClicked
     * and onSwitchClicked. The list is unmodifiable once the static block has run.
     */
    public static final List<Integer> PRIVACY_ACTIONS;

    /**
     * Non-final. It is read on streamline FOS builds, where showResetAdvertisingIdDialog returns
     * early if it is null.
     */
    public AmazonAdIdManager mAmazonAdIdManager;
    /**
     * Null when the package manager lacks the advertising_id_manager feature; on non-streamline
     * builds the reset dialog then returns before showing.
     */
    public final AdvertisingIdManager mAdvertisingIdManager;
    /**
     * Null on build version 34 or later. PrivacySettingsLayoutGetter reads it only below that
     * version, and onActionClicked checks it for null.
     */
    public final AmazonPhotosSettingLayout mAmazonPhotosSettingLayout;
    public final AppUsageDataSettingLayout mAppUsageDataSettingLayout;
    public final CevicheMetricsHelper mCevicheMetricsHelper;
    public final ACRSettingLayout mACRSettingLayout;
    public final Context mContext;
    public final CookiePreferenceSettingLayout mCookiePreferenceSettingLayout;
    public final InterestBasedAdsSettingLayout mInterestBasedSettingLayout;
    /**
     * Read once from DeviceInfo. It selects the multi-model getters, titles and strings, and hides
     * some rows.
     */
    public final boolean mIsMultiModelFTVDevice;
    public final ManageSharingFromAppsLayout mManageSharingFromAppsLayout;
    public final ManageStoredEmailLayout mManageStoredEmailLayout;
    public final MarketingSettingLayout mMarketingSettingLayout;
    /**
     * The process-wide shared manager, created the first time this class is constructed.
     */
    public final PactSettingLayoutManager mPactSettingLayoutManager;
    public final YourAdsPrivacyChoicesLayout mYourAdsPrivacyChoicesLayout;

    /**
     * Each getter below keeps this instance and reads its fields only when get() runs, so the
     * constructor has assigned them before any layout is built.
     */
    public final YourAdvertisingIdDetailsProvider mYourAdvertisingIdDetailsProvider = new YourAdvertisingIdDetailsProvider();
    public final RegisteredInterestBasedAdsLayoutGetter mInterestBasedAdsLayoutGetter = new RegisteredInterestBasedAdsLayoutGetter(this);
    public final SupportedCookiePreferenceLayoutGetter mCookiePreferenceLayoutGetter = new SupportedCookiePreferenceLayoutGetter(this);
    public final YourAdvertisingIdLayoutGetter mYourAdvertisingIdLayoutGetter = new YourAdvertisingIdLayoutGetter(this);
    public final FTVYourAdvertisingIdLayoutGetter mFTVYourAdvertisingIdLayoutGetter = new FTVYourAdvertisingIdLayoutGetter(this);
    public final MMYourAdvertisingIdLayoutGetter mMMYourAdvertisingIdLayoutGetter = new MMYourAdvertisingIdLayoutGetter(this);
    public final MMAdIdInfoLayoutGetter mMMAdIdInfoLayoutGetter = new MMAdIdInfoLayoutGetter(this);
    public final PrivacyHeaderLayoutGetter mLayoutGetter = new PrivacyHeaderLayoutGetter(this);
    public final PrivacySettingsLayoutGetter mPrivacySettingsLayoutGetter = new PrivacySettingsLayoutGetter(this);
    public final SettingsLayoutActivity mSettingsLayoutActivity;
    public final PrivacySettingsEnabledGetter mPrivacySettingsEnabledGetter = new PrivacySettingsEnabledGetter(this);

    static {
        // Filled through an anonymous ArrayList subclass, then wrapped read-only below.
        final ArrayList<Integer> list = new ArrayList<>() {{
            add(6);
            add(3);
            add(17);
            add(8);
            add(16);
            add(14);
            add(15);
            add(18);
            add(16);
        }};
        PRIVACY_ACTIONS = Collections.unmodifiableList(list);
    }

    /**
     * The context must be a SettingsLayoutActivity, because it is cast below. isRegistered is
     * passed only to ACRSettingLayout.
     */
    public PrivacySettingLayout(Context context, SecureSettingsHelper secureSettingsHelper,
            boolean isRegistered) {
        mContext = context;
        mIsMultiModelFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
        // The same context is kept as the activity; this cast throws ClassCastException for any
        // other context type.
        mSettingsLayoutActivity = (SettingsLayoutActivity) context;
        mMarketingSettingLayout = new MarketingSettingLayout(context, mIsMultiModelFTVDevice);
        mAppUsageDataSettingLayout = new AppUsageDataSettingLayout(context, mIsMultiModelFTVDevice);
        // No photos layout exists on build version 34 or later.
        mAmazonPhotosSettingLayout = Utils.isBuildVersion34orLater() ? null
                : new AmazonPhotosSettingLayout(context);
        mManageStoredEmailLayout = new ManageStoredEmailLayout(context, secureSettingsHelper);
        mInterestBasedSettingLayout = new InterestBasedAdsSettingLayout(context, mIsMultiModelFTVDevice);
        mYourAdsPrivacyChoicesLayout = new YourAdsPrivacyChoicesLayout(context);
        // The system service is looked up only when the package manager reports the
        // advertising_id_manager feature; otherwise the field is null.
        mAdvertisingIdManager = !context.getPackageManager()
                .hasSystemFeature("com.fireos.sdk.advertising_id_manager") ? null : (AdvertisingIdManager)
                context.getSystemService("AdvertisingIdManagerService");
        mCookiePreferenceSettingLayout = new CookiePreferenceSettingLayout(context,
                SettingHandlerFactory.getInstance().getHandler(SettingKey.COOKIE_PREFERENCE));
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());
        mACRSettingLayout = new ACRSettingLayout(context, secureSettingsHelper, isRegistered);
        mManageSharingFromAppsLayout = new ManageSharingFromAppsLayout(context);
        // Creates the shared manager on first use, checking again under the class lock. Later
        // constructions reuse the existing instance, which keeps the context it was first built
        // with.
        if (PactSettingLayoutManager.instance == null) {
            synchronized (PactSettingLayoutManager.class) {
                if (PactSettingLayoutManager.instance == null) {
                    PactSettingLayoutManager.instance = new PactSettingLayoutManager(context);
                }
            }
        }
        mPactSettingLayoutManager = PactSettingLayoutManager.instance;
    }

    /**
     * Fetches the consent documents for the given feature group in the FIRE_TV namespace, sorts
     * them by name and converts each one to a PactSettingModel. A PactError is logged and counted,
     * and the list is returned as built so far, which is empty if getDocuments itself failed. The
     * load time and the returned count are recorded as metrics on every call, including failed
     * ones.
     */
    public static ArrayList loadPactDocuments(PrivacySettingLayout privacySettingLayout, String featureGroup) {
        Context context = privacySettingLayout.mContext;
        AmazonPrivacyAndConsentTooling tooling = AmazonPrivacyAndConsentTooling.getInstance(context);
        DocumentContext documentContext = DocumentContext.builder().withFeatureGroup(featureGroup)
                .withNamespaceId("FIRE_TV").build();
        ArrayList pactSettings = new ArrayList();
        // Start time for the load-time metric, which is recorded after the try whether or not
        // fetching failed.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            List<DocumentSnapshot> documents = tooling.getDocuments(documentContext);
            // Sorting by name gives a stable display order whatever order getDocuments returns.
            Collections.sort(documents, (first, second) -> first.getName().compareTo(second.getName()));
            for (DocumentSnapshot snapshot : documents) {
                pactSettings.add(PactSettingModel.getPactSettingFromDocumentSnapshot(snapshot));
            }
        } catch (PactError e) {
            Log.e(TAG, "Error while fetching consent documents: " + e.getMessage());
            MinervaMetricHelper.recordCounterMetrics(context,
                    "wvdtkq44", "gken/2/02330400", "userCounter",
                    Collections.singletonList(Pair.create("userKey", "PACT_DEPENDENCY_ERROR")));
        }
        MinervaMetricHelper.recordTimerMetrics(privacySettingLayout.mContext,
                "wvdtkq44", "lyyb/2/02330400", "timer",
                System.currentTimeMillis() - currentTimeMillis,
                Collections.singletonList(Pair.create("timerKey",
                        "PACT_CONSENT_DOCS_LOADING_TIME_MS")));
        MinervaMetricHelper.recordDataMetrics(privacySettingLayout.mContext,
                "wvdtkq44", "gken/2/02330400", "userCounter", (long) pactSettings.size(),
                Collections.singletonList(Pair.create("userKey", "PACT_DOCUMENTS_COUNT")));
        return pactSettings;
    }

    /**
     * Returns true when the network manager last saw the internet up. Otherwise it starts a
     * connectivity check that always shows the network-down dialog and returns false, so the
     * caller aborts its action.
     */
    public static boolean performConnectivityCheck() {
        NetworkManager networkManager = SettingsApplication.sInstance.mNetworkManager;
        if (!networkManager.isInternetLastKnownUp()) {
            networkManager.checkConnectivity(NetworkManager.NetworkDownDialogBehavior.SHOW_ALWAYS);
            return false;
        }
        return true;
    }

    /**
     * Routes a clicked action by id. Fixed ids 15 to 18 are handled directly. Other ids go to
     * range checks: 2000 to 3000 inclusive for the app-sharing screens and 3500 to 4500 inclusive
     * for PACT consent rows. Ids outside all of these do nothing.
     */
    public final void onActionClicked(Layout.Action action) {
        Context context = mContext;
        String tag = TAG;
        switch (action.mActionId) {
            // Cookie preference: needs the network, then opens the cookie preference screen by
            // intent action and counts the click.
            case 15 -> {
                if (!performConnectivityCheck()) {
                    Log.i(tag, "No network connected; Cannot not perform privacy action.");
                    return;
                }
                CookiePreferenceSettingLayout cookieLayout = mCookiePreferenceSettingLayout;
                cookieLayout.getClass();
                Log.i(CookiePreferenceSettingLayout.TAG, "Cookie preference action button is clicked");
                Intent intent = new Intent("com.amazon.device.settings.action.COOKIE_PREFERENCE");
                cookieLayout.mContext.startActivity(intent);
                UtilsCallbacks.recordCounterMetric("cookieConsentKey", action.mMetricName, context,
                        "5f68roj5", "xad2/2/02330400", "cookieConsentCounter");
            }
            // Reset advertising ID: the dialog does the reset. The click is counted here whether
            // or not the user then confirms.
            case 16 -> {
                showResetAdvertisingIdDialog();
                UtilsCallbacks.recordCounterMetric("privacyKey", action.mMetricName, context,
                        "5f68roj5", "ustr/2/02330400", "privacyCounter");
            }
            // Photos toggle: needs the network, and does nothing when the photos layout is absent
            // on build version 34 or later.
            case 17 -> {
                if (!performConnectivityCheck()) {
                    Log.i(tag, "No network connected; Cannot not update Amazon photos setting.");
                    return;
                }
                AmazonPhotosSettingLayout photosLayout = mAmazonPhotosSettingLayout;
                if (photosLayout != null) {
                    Context ctx = photosLayout.mContext;
                    MinervaMetricHelper.recordCounterMetrics(ctx,
                            "5f68roj5", "ustr/2/02330400", "privacyCounter",
                            Collections.singletonList(Pair.create("privacyKey",
                                    "amazon_photos_setting_key")));
                    PhotosEnablement currentState = photosLayout.mPhotosEnablementState;
                    // The target is the opposite of the current state; any state other than
                    // ENABLED counts as off and moves to ENABLED.
                    PhotosEnablement newState = currentState == PhotosEnablement.ENABLED
                            ? PhotosEnablement.DISABLED : PhotosEnablement.ENABLED;
                    // Runnable that carries the target state. It runs at once when enabling, and
                    // only from the dialog's positive button when disabling.
                    SoundbarActivityRunnable doToggle =
                            new SoundbarActivityRunnable(photosLayout, 1, newState);
                    if (currentState != PhotosEnablement.ENABLED) {
                        doToggle.run();
                        return;
                    }
                    // Disabling asks for confirmation first
                    new AlertDialog.Builder(ctx)
                            .setTitle(R.string.amazon_photos_disablement_alert_title)
                            .setMessage(R.string.amazon_photos_disablement_alert_msg)
                            .setPositiveButton(R.string.disable,
                                    new DialogPositiveClickListener(doToggle))
                            .setNegativeButton(R.string.cancel,
                                    new DialogCancelClickListener())
                            .create()
                            .show();
                }
            }
            // Ads privacy choices: shows a full-screen dialog inflated from a yapc_qr_code layout,
            // using the burton variant when ThemeUtils asks for it. No connectivity check is made
            // for this action.
            case 18 -> {
                YourAdsPrivacyChoicesLayout ypcLayout = mYourAdsPrivacyChoicesLayout;
                ypcLayout.getClass();
                MinervaMetricHelper.recordCounterMetrics(ypcLayout.mContext,
                        "5f68roj5", "ustr/2/02330400", "privacyCounter",
                        Collections.singletonList(Pair.create("privacyKey",
                                "your_ads_privacy_choices_key")));
                Context ctx = ypcLayout.mContext;
                int layoutId = ThemeUtils.shouldSetBurtonTheme(ctx)
                        ? R.layout.yapc_qr_code_layout_burton
                        : R.layout.yapc_qr_code_layout;
                View dialogLayout = LayoutInflater.from(ctx).inflate(layoutId, null, false);
                AlertDialog dialog = new AlertDialog.Builder(
                        ctx, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                        .setView(dialogLayout)
                        .create();
                // The dismiss button is inside the inflated view, so it can be wired only after
                // the view exists; the dialog has no builder buttons of its own.
                Button dismissButton = dialogLayout.findViewById(R.id.yapc_dismiss_button);
                dismissButton.setOnClickListener(
                        new AdsPrivacyChoicesDismissClickListener(dialog));
                dialog.show();
            }
            default -> {
                // Ids in this range belong to the app sharing screens
                if (action.mActionId >= 2000 && action.mActionId <= 3000) {
                    ManageSharingFromAppsLayout managingLayout = mManageSharingFromAppsLayout;
                    managingLayout.getClass();
                    Context managingContext = managingLayout.mContext;
                    // The share-app-viewing action shows an on/off dialog for content
                    // personalization. The list is refreshed right after the dialog is shown,
                    // without waiting for the user's choice.
                    if (action.mActionId == ManageSharingFromAppsLayout.shareAppViewingContentAction) {
                        ShareAppViewingAndContentInfoLayout shareAppLayout =
                                managingLayout.mShareAppViewingAndContentInfoLayout;
                        shareAppLayout.getClass();
                        Context cx = shareAppLayout.mContext;
                        new AlertDialog.Builder(cx)
                                .setTitle(R.string.personalize_ftv_dialog_title)
                                .setMessage(R.string.personalize_ftv_dialog_desc)
                                .setPositiveButton(R.string.label_on,
                                        new ContentPersonalizationOnClickListener(shareAppLayout))
                                .setNegativeButton(R.string.label_off,
                                        new ContentPersonalizationOffClickListener(shareAppLayout))
                                .create()
                                .show();
                        UtilsCallbacks.recordCounterMetric("privacyKey", action.mMetricName, managingContext,
                                "5f68roj5", "ustr/2/02330400", "privacyCounter");
                        managingLayout.mManageSharingAppsSettingsLayoutGetter.refreshView();
                    } else {
                        // Ids at or above mManageByAppsBaseline belong to the manage-by-apps
                        // screen. Lower ids in the range, other than the share action, do nothing.
                        if (action.mActionId >= ManageSharingFromAppsLayout
                                .mManageByAppsBaseline) {
                            UtilsCallbacks.recordCounterMetric("manageByAppKey", action.mMetricName,
                                    managingContext, "5f68roj5", "d05r/2/02330400", "manageByAppCounter");
                            ManageByAppsLayout manageAppsLayout =
                                    managingLayout.mManageByAppsLayout;
                            manageAppsLayout.getClass();
                            // The allow-all id sets state 1 for all apps in one call, stamped with
                            // the current time in seconds.
                            if (manageAppsLayout.mAllowAllAppsId == action.mActionId) {
                                ContentPersonalizationSettings settings =
                                        manageAppsLayout.mContentSetting;
                                settings.getClass();
                                long currentTimeInSec = TimeUnit.MILLISECONDS.toSeconds(
                                        System.currentTimeMillis());
                                Logg.d("ContentPersonalizationSettings",
                                        "Setting content personalization state for All apps"
                                                + " with value %d", 1);
                                // success stays false if either exception is caught, and that
                                // selects the failed metric and the error log below.
                                boolean success = false;
                                try {
                                    settings.mAlbertoServiceProvider.getService()
                                            .setStateForAllApps(1, currentTimeInSec);
                                    success = true;
                                } catch (SecurityException e) {
                                    Logg.e("ContentPersonalizationSettings",
                                            "Security exception encountered while calling %s in "
                                                    + "Alberto: %s",
                                            "SetAllAppsState", e.getMessage());
                                } catch (RemoteException e) {
                                    Logg.e("ContentPersonalizationSettings",
                                            "Remote exception encountered while calling %s in "
                                                    + "Alberto: %s",
                                            "SetAllAppsState", e.getMessage());
                                }
                                if (success) {
                                    Log.i(ManageByAppsLayout.TAG,
                                            "Successfully set state for manage by apps layout to "
                                                    + "allow all");
                                    MinervaMetricHelper.recordCounterMetrics(
                                            manageAppsLayout.mContext,
                                            "5f68roj5", "d05r/2/02330400", "manageByAppCounter",
                                            Collections.singletonList(Pair.create("manageByAppKey",
                                                    "app_share_manage_by_apps_allow_all_change_"
                                                            + "successful")));
                                } else {
                                    MinervaMetricHelper.recordCounterMetrics(
                                            manageAppsLayout.mContext,
                                            "5f68roj5", "d05r/2/02330400", "manageByAppCounter",
                                            Collections.singletonList(Pair.create("manageByAppKey",
                                                    "app_share_manage_by_apps_allow_all_change_"
                                                            + "failed")));
                                    Log.e(ManageByAppsLayout.TAG,
                                            "Unable to set state for apps; Alberto api's "
                                                    + "connection failed! state : ");
                                }
                            } else if (action.mActionId >= manageAppsLayout.mAppsStartingId) {
                                // Per-app ids start at mAppsStartingId, and the offset indexes the
                                // package list. For example, with a starting id of 2600, action
                                // 2603 reads entry 3.
                                int start = manageAppsLayout.mAppsStartingId;
                                int index = action.mActionId - start;
                                // The installed-package list is reloaded before indexing, so the
                                // offset is applied to the current list.
                                manageAppsLayout.mInstalledPackagesList =
                                        manageAppsLayout.getInstalledPackagesList();
                                String pkg = manageAppsLayout.mInstalledPackagesList
                                        .get(index).packageName;
                                ContentPersonalizationSettings settings =
                                        manageAppsLayout.mContentSetting;
                                int currentState = settings.getStateValueForApp(pkg);
                                // Toggle the app's current state
                                if (UnboxedEnums.equals(currentState, 2)) {
                                    manageAppsLayout.recordMetricOnStateChange(1, pkg,
                                            settings.setStateValueForApp(pkg, 1));
                                } else {
                                    manageAppsLayout.recordMetricOnStateChange(2, pkg,
                                            settings.setStateValueForApp(pkg, 2));
                                }
                            }
                            // The app list is refreshed after every manage-by-apps click,
                            // including ids between the baseline and mAppsStartingId that match no
                            // branch.
                            manageAppsLayout.mAppsListLayoutGetter.refreshView();
                        }
                    }
                    // Ids in the app-sharing range never reach the PACT check below.
                    return;
                }
                // Ids in this range map to PACT consent settings
                if (action.mActionId >= 3500 && action.mActionId <= 4500) {
                    if (!performConnectivityCheck()) {
                        Log.i(tag, "No network connected; Cannot not view/update consent.");
                        return;
                    }
                    // Looks up the layout registered for this id the last time the PACT rows were
                    // built; a miss is only logged.
                    PactSettingLayout pactLayout = mPactSettingLayoutManager
                            .pactSettingActionIdLayoutMapping.get(action.mActionId);
                    if (pactLayout != null) {
                        Intent intent = new Intent();
                        PactSettingModel settingData = pactLayout.mPactSettingData;
                        String pactTag = pactLayout.TAG;
                        Log.i(pactTag, "onClick: " + settingData.pactSettingTitle);
                        // Opens the consents viewer for this document and marks the request as
                        // coming from settings. A missing activity or a permission failure is
                        // logged instead of propagating.
                        intent.setAction("com.amazon.tv.action.VIEW_CONSENTS");
                        intent.putExtra("CONSENT_SOURCE", "SETTINGS");
                        intent.putExtra("DOCUMENT_ID", settingData.pactSettingDocumentId);
                        try {
                            pactLayout.mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(pactTag, "Consents activity not found, so unable to start it: "
                                    + e.getMessage());
                        } catch (SecurityException e) {
                            Log.e(pactTag, "Unable to invoke consents activity because of permission issue: "
                                    + e.getMessage());
                        }
                        return;
                    }
                    Log.e(tag, "Pact Setting layout null for action: " + action.mActionId);
                }
            }
        }
    }

    /**
     * Writes the opposite of the clicked switch's state: 6 device usage (turning it off asks
     * first), 3 interest-based ads, 8 app usage data, 14 ACR.
     */
    public final void onSwitchClicked(final Layout.Switch aSwitch) {
        // The switch still shows its old state here, so the requested value is its negation. Each
        // update callback is also handed the switch.
        boolean enable = !aSwitch.getSwitchState();
        switch (aSwitch.mNodeId) {
            case 6 -> {
                MarketingSettingLayout marketing = mMarketingSettingLayout;
                // Enabling writes 1 at once. Disabling goes through the confirmation dialog, whose
                // positive button performs the write.
                if (enable) {
                    marketing.mSettingHandler.updateSettingAsync(marketing.mContext, 1, UpdateMode.GUI,
                            new MarketingSwitchUpdateCallback(marketing, aSwitch));
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.privacy_settings_marketing_title)
                        .setMessage(R.string.privacy_settings_marketing_details)
                        .setPositiveButton(R.string.disable, new MarketingSettingDialogClickListener(marketing, aSwitch))
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton(R.string.privacy_settings_learn_more, null)
                        .create();
                dialog.show();
                // The listener is set on the shown button itself, which replaces the dialog's own
                // click handling for the learn-more button.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new MarketingSettingLegalLinkListener(marketing));
            }
            // Interest-based ads takes a boolean, while app usage data takes 1 or 0.
            case 3 -> mInterestBasedSettingLayout.mSettingHandler.updateSettingAsync(mContext, enable,
                    UpdateMode.GUI, new InterestBasedAdsUpdateCallback(mInterestBasedSettingLayout, aSwitch));
            case 8 -> mAppUsageDataSettingLayout.mSettingHandler.updateSettingAsync(mContext, enable ? 1 : 0,
                    UpdateMode.GUI, new AppUsageDataUpdateCallback(mAppUsageDataSettingLayout, aSwitch));
            // ACR is written straight to the secure setting as 1 or 0; when the write completes,
            // the ACR row's state getter is refreshed.
            case 14 -> mACRSettingLayout.mSecureSettingsHelper.putIntAsync("setting.com.amazon.tv.acr.enabled",
                    enable ? 1 : 0, new SecureSettingsHelper.ISecureSettingsValueUpdateCallback() {
                        @Override
                        public void onSecureSettingUpdated(String key) {
                            mACRSettingLayout.mACRStateGetter.refreshView();
                        }
                    });
            default -> Log.w(TAG, "Unknown privacy switch: " + aSwitch.mNodeId);
        }
    }

    /**
     * Shows the confirmation dialog for resetting the advertising ID. It returns early when the
     * manager needed on this build type is null: mAdvertisingIdManager on non-streamline builds,
     * mAmazonAdIdManager on streamline ones. The title and message use the multi-model strings on
     * multi-model devices.
     */
    public final void showResetAdvertisingIdDialog() {
        boolean isFos = com.amazon.tv.settings.v2.Utils.isStreamlineFOS();
        String tag = TAG;
        if (!isFos && mAdvertisingIdManager == null) {
            Log.e(tag, "advertising id manager is null; returning");
            return;
        }
        if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS() && mAmazonAdIdManager == null) {
            Log.e(tag, "AmazonAdIDManager is null; returning");
            return;
        }
        final Context context = mContext;
        String title = context.getString(mIsMultiModelFTVDevice
                ? R.string.mm_advertisement_reset_string : R.string.advertisement_reset_string);
        String message = context.getString(mIsMultiModelFTVDevice
                ? R.string.mm_reset_your_advertising_summary : R.string.reset_your_advertising_summary);
        final Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The click is ignored while the activity is finishing, so no reset or
                        // metric happens during teardown.
                        if (mSettingsLayoutActivity.isFinishing()) {
                            return;
                        }
                        MinervaMetricHelper.recordCounterMetrics(context,
                                "5f68roj5", "ustr/2/02330400", "privacyCounter",
                                Collections.singletonList(Pair.create("privacyKey",
                                        "your_advertising_id_key")));
                        mCevicheMetricsHelper.emitActionClickEvent(
                                "your_advertising_id_key", "privacy_settings_key");
                        // PrivacySettingHelper receives exactly one manager, chosen by the same
                        // build check as the guard above.
                        if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
                            PrivacySettingHelper.resetAdvertisingID(context, null, mAmazonAdIdManager);
                        } else {
                            PrivacySettingHelper.resetAdvertisingID(context, mAdvertisingIdManager, null);
                        }
                        // After the reset, the details pane and the multi-model ID row are
                        // refreshed so both reload the ID.
                        mSettingsLayoutActivity.refreshDetailsPane();
                        mMMAdIdInfoLayoutGetter.refreshView();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create();
        // Once the dialog is shown, focus is moved to its positive button, button1.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.button1)).requestFocus();
    }
}
