/*
 * Builds the applications part of the settings search index. An unregistered device gets an empty
 * list. A registered device gets the applications card, storage optimizer and TV Everywhere SSO
 * hints when their checks pass, and the manage-installed-apps hint every time. The constructor
 * wires a SmartStorageOptimizerLayout to a SecureSettingsHelper so that its visibility check can
 * run during the search.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.SmartStorageOptimizerLayout;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.venezia.flavorutils.FlavorHelpers;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class SettingsApplicationsSearchHintProvider extends SettingsSearchProvider {
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();
    public final SmartStorageOptimizerLayout mStorageOptimizerLayout;

    public SettingsApplicationsSearchHintProvider() {
        // Each provider instance creates its own single-thread executor for the helper.
        SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(this.mContext, Executors.newSingleThreadExecutor());
        this.mStorageOptimizerLayout = new SmartStorageOptimizerLayout(this.mContext, secureSettingsHelper, 5);
    }

    @Override
    public final ArrayList getSettingsSearchTree() {
        ArrayList<SearchHint> hints = new ArrayList<>();
        Context context = this.mContext;
        // Returning early leaves the list empty, so nothing from this section, not even the card,
        // is indexed before registration.
        if (!Utils.isDeviceRegistered(context)) {
            return hints;
        }
        hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("applications_card").title(R.string.applications_card).deepLinkAction("com.amazon.device.settings.action.APPLICATIONS").build());
        if (this.mStorageOptimizerLayout.shouldShowLayout()) {
            hints.add(FlavorHelpers.buildSearchHint(context, "storage_optimizer", R.string.storage_optimizer_title, R.string.storage_optimizer_description, "com.amazon.device.settings.action.APPLICATIONS"));
        }
        // The SSO check reads from the provider's own content resolver, not from mContext.
        if (Utils.isTveSsoSupported(getContentResolver())) {
            hints.add(FlavorHelpers.buildSearchHint(context, "tv_everywhere_sso", R.string.tv_everywhere_sso_title, R.string.tv_sso_settings_details, "com.amazon.device.settings.action.APPLICATIONS"));
        }
        // Manage installed apps is added last and without any condition once registration passes.
        hints.add(FlavorHelpers.buildSearchHint(context, "manage_applications", R.string.system_manage_installed_apps_title, R.string.all_installed_applications_category_details, "com.amazon.device.settings.action.APPLICATIONS"));
        return hints;
    }
}
