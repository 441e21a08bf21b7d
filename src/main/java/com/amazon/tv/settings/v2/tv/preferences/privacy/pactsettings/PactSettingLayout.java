/*
 * Builds the settings-screen entry for one consent document: PactSettingLayout wraps a
 * PactSettingModel and exposes getters that the Layout framework calls to build the action, fill
 * in its description and decide whether it is enabled. mLayoutGetter looks up the action id that
 * PactSettingLayoutManager assigned to this document's id, so the document must be registered
 * there before the getter runs. The manager is shared through a static field and is created on
 * first use.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;

/**
 * Setting Layout for Pact Signal Settings.
 */
public final class PactSettingLayout {
    public final String TAG = Utils.getSafeTag(PactSettingLayout.class.getSimpleName());

    /**
     * Answers from the network manager's last known internet state each time it is asked, so the
     * action's enabled state follows connectivity rather than a value captured at construction.
     */
    public final Layout.BooleanGetter mSettingButtonEnabledGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            return SettingsApplication.sInstance.mNetworkManager.isInternetLastKnownUp();
        }
    };

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            final Resources res = mContext.getResources();
            // Lazily create the shared layout manager
            if (PactSettingLayoutManager.instance == null) {
                synchronized (PactSettingLayoutManager.class) {
                    if (PactSettingLayoutManager.instance == null) {
                        PactSettingLayoutManager.instance = new PactSettingLayoutManager(mContext);
                    }
                }
            }
            // The id comes from the map that createPactLayoutForSetting fills: the first document
            // registered gets 3500, the second 3501, and so on. If this document was never
            // registered, get returns null and unboxing it into an int throws.
            final int actionId = PactSettingLayoutManager.instance.pactSettingActionIdCounter
                    .get(mPactSettingData.pactSettingDocumentId);
            // Creating new uximetrics id for each pact settings.
            final String pactSettingMetricId = mPactSettingData.pactSettingSanitizedMetricName + "_pact_setting_key";

            final Layout layout = new Layout();
            // The metric key adds a fixed suffix to the sanitized name, e.g. ad_personalization
            // becomes ad_personalization_pact_setting_key, so each document reports under its own
            // key.
            final Layout.Action.Builder actionBuilder = new Layout.Action.Builder(res, -1, actionId, pactSettingMetricId);
            actionBuilder.title(mPactSettingData.pactSettingTitle);
            // The description comes from a getter rather than a fixed string, so it shows the
            // model's consent status label.
            actionBuilder.description(mPactPreferenceStringGetter, null);
            actionBuilder.detailsPane(mPactSettingData.pactSettingDescription);
            actionBuilder.enabled(mSettingButtonEnabledGetter, true, true);
            actionBuilder.enableCevicheEvents(true);
            layout.add(actionBuilder.mAction);

            return layout;
        }
    };

    public final Layout.StringGetter mPactPreferenceStringGetter =
            new Layout.StringGetter() {
                @Override
                public final String get() {
                    final String pactPreferenceString = mPactSettingData.pactSettingConsentStatus;
                    // PactSettingModel stores an empty status when the response status is not
                    // handled or no matching action label exists. The empty string is still
                    // returned after the counter is recorded.
                    if (pactPreferenceString.isEmpty()) {
                        String userKey = "userKey";
                        // Record a counter metric for an empty consent status
                        UtilsCallbacks.recordCounterMetric(userKey, "PACT_RESPONSE_STATUS_STRING_EMPTY",
                                mContext, "wvdtkq44", "gken/2/02330400",
                                "userCounter");
                    }
                    return pactPreferenceString;
                }
            };

    public final Context mContext;
    public final PactSettingModel mPactSettingData;

    public PactSettingLayout(final Context context, final PactSettingModel pactSettingModel) {
        mContext = context;
        mPactSettingData = pactSettingModel;
    }
}
