/*
 * Assembles the rows under the Privacy header on each build. Shared rows come first: app sharing
 * when content personalization is available, stored email, and ACR. One of three branches then
 * adds consent rows: PACT documents from SETTINGS_V2 on build version 34 or later, PACT documents
 * from SETTINGS_V3 when the PACT apk experience applies, or the cookie preference row otherwise.
 * The advertising ID row follows on every path, and the photos row is added below version 34.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.preferences.ManageStoredEmailLayout;
import com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings.PactSettingLayoutManager;
import com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings.PactSettingModel;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.UserLocationManager;

import java.util.Iterator;

public final class PrivacySettingsLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public PrivacySettingsLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        Layout layout = new Layout();
        if (Utils.safeContentPersonalizationFeatureCheck(this.privacySettingLayout.mContext)) {
            layout.add(
                    this.privacySettingLayout.mManageSharingFromAppsLayout.mManageSharingAppsLayoutGetter);
        }
        ManageStoredEmailLayout manageStoredEmailLayout =
                this.privacySettingLayout.mManageStoredEmailLayout;
        if (manageStoredEmailLayout.shouldShowLayout()) {
            layout.add(manageStoredEmailLayout.mLayoutGetter);
        }
        ACRSettingLayout aCRSettingLayout = this.privacySettingLayout.mACRSettingLayout;
        if (aCRSettingLayout.shouldShowLayout()) {
            // The ACR appear event is emitted on every build in which the row is shown, and it
            // carries the current enabled state.
            this.privacySettingLayout.mCevicheMetricsHelper.emitSwitchAppearEvent("acr_setting",
                    "privacy_settings_key", aCRSettingLayout.isACREnabled());
            layout.add(aCRSettingLayout.mLayoutGetter);
        }
        YourAdsPrivacyChoicesLayout yourAdsPrivacyChoicesLayout =
                this.privacySettingLayout.mYourAdsPrivacyChoicesLayout;
        if (Utils.isBuildVersion34orLater()) {
            Log.i(PrivacySettingLayout.TAG, "AOSP device. Using the PACT consent experience.");
            PactSettingLayoutManager pactSettingLayoutManager =
                    this.privacySettingLayout.mPactSettingLayoutManager;
            // The manager's id counter and its id-to-layout map are cleared before reloading.
            // onActionClicked resolves PACT clicks through that map, so it has to match the rows
            // built here.
            pactSettingLayoutManager.pactSettingActionIdCounter.clear();
            pactSettingLayoutManager.pactSettingActionIdLayoutMapping.clear();
            // Documents load synchronously inside get(). If the fetch fails, the list is empty and
            // no PACT rows are added.
            Iterator it = PrivacySettingLayout.loadPactDocuments(this.privacySettingLayout, "SETTINGS_V2").iterator();
            while (it.hasNext()) {
                layout.add(
                        pactSettingLayoutManager.createPactLayoutForSetting((PactSettingModel) it.next()).mLayoutGetter);
            }
            yourAdsPrivacyChoicesLayout.getClass();
            // The ads privacy choices row needs a registered device and one specific preferred
            // marketplace; the non-version-34 path below repeats the same check.
            if (Utils.isDeviceRegistered(SettingsApplication.sInstance) && "ATVPDKIKX0DER".equals(
                    UserLocationManager.getPreferredMarketplace())) {
                layout.add(yourAdsPrivacyChoicesLayout.mLayoutGetter);
            }
        } else {
            if (Utils.shouldUsePactAndConsentApkBasedExperience(
                    this.privacySettingLayout.mContext)) {
                Log.i(PrivacySettingLayout.TAG, "FOS Device. Using the PACT consent experience.");
                PactSettingLayoutManager pactSettingLayoutManager =
                        this.privacySettingLayout.mPactSettingLayoutManager;
                pactSettingLayoutManager.pactSettingActionIdCounter.clear();
                pactSettingLayoutManager.pactSettingActionIdLayoutMapping.clear();
                Iterator it = PrivacySettingLayout.loadPactDocuments(this.privacySettingLayout, "SETTINGS_V3")
                        .iterator();
                while (it.hasNext()) {
                    layout.add(
                            pactSettingLayoutManager.createPactLayoutForSetting((PactSettingModel) it.next()).mLayoutGetter);
                }
            } else {
                Log.i(PrivacySettingLayout.TAG, "Using default experience.");
                // The default experience adds the cookie row only on registered devices that are
                // not multi-model, and SupportedCookiePreferenceLayoutGetter applies its own
                // region and dependency checks on top.
                if (!this.privacySettingLayout.mIsMultiModelFTVDevice && Utils.isDeviceRegistered(
                        this.privacySettingLayout.mContext.getApplicationContext())) {
                    layout.add(this.privacySettingLayout.mCookiePreferenceLayoutGetter);
                }
            }
            // Below version 34, the marketing row (hidden on multi-model devices), app usage data,
            // ads privacy choices and interest-based ads follow whichever consent branch ran.
            if (!this.privacySettingLayout.mIsMultiModelFTVDevice) {
                layout.add(this.privacySettingLayout.mMarketingSettingLayout.mLayoutGetter);
            }
            layout.add(this.privacySettingLayout.mAppUsageDataSettingLayout.mLayoutGetter);
            yourAdsPrivacyChoicesLayout.getClass();
            if (Utils.isDeviceRegistered(SettingsApplication.sInstance) && "ATVPDKIKX0DER".equals(
                    UserLocationManager.getPreferredMarketplace())) {
                layout.add(yourAdsPrivacyChoicesLayout.mLayoutGetter);
            }
            layout.add(this.privacySettingLayout.mInterestBasedAdsLayoutGetter);
        }
        // Added on every path, though YourAdvertisingIdLayoutGetter can itself return an empty
        // layout.
        layout.add(this.privacySettingLayout.mYourAdvertisingIdLayoutGetter);
        if (!Utils.isBuildVersion34orLater()) {
            // The photos layout exists only below version 34, which matches this check.
            layout.add(this.privacySettingLayout.mAmazonPhotosSettingLayout.mLayoutGetter);
        }
        return layout;
    }
}
