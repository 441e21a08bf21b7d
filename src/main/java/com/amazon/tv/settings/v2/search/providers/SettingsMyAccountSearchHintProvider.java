/*
 * Builds the account search hints: the account card, Amazon account, sync, Prime Video, kids and
 * profile entries. The constructor reads the marketplace and registration state once to set up the
 * Prime Video layout. getSettingsSearchTree re-reads registration, child-settings gating and
 * non-member mode on every call and adds a hint for each setting that applies, with the card
 * always first.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.tahoe.ftv.api.contentprovider.FTSettingsGating;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.my_account.PrimeVideoSettingLayout;
import com.amazon.tv.settings.v2.tv.my_account.ProfilesSettingLayout;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.venezia.flavorutils.FlavorHelpers;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;

import java.util.ArrayList;

public class SettingsMyAccountSearchHintProvider extends SettingsSearchProvider {
    public static final String TAG = Utils.getSafeTag("SettingsMyAccountSearchHintProvider");
    public final Context        mContext;
    public final PrimeVideoSettingLayout mPrimeVideoSettingLayout;
    public final ProfilesSettingLayout mProfilesSettingLayout;

    public SettingsMyAccountSearchHintProvider() {
        mContext = SettingsApplication.sInstance.getApplicationContext();
        mProfilesSettingLayout = new ProfilesSettingLayout(mContext);
        String preferredMarketplace = "";
        boolean isDeviceRegistered = false;
        // If the first call throws, both defaults stay: an empty marketplace and unregistered. If
        // only the registration call throws, the fetched marketplace is kept and registration
        // stays false.
        try {
            preferredMarketplace = UserLocationManager.getPreferredMarketplace();
            isDeviceRegistered = Utils.isDeviceRegistered(SettingsApplication.sInstance);
        } catch (Exception e){
            Log.e(TAG, "Could not get user location");
        }
        // Registration passed here is fixed at construction, unlike the per-call check in
        // getSettingsSearchTree.
        mPrimeVideoSettingLayout = new PrimeVideoSettingLayout(mContext, preferredMarketplace, isDeviceRegistered, 6);
    }

    @Override
    public final ArrayList<SearchHint> getSettingsSearchTree() {
        // These values are read fresh on each call, so the list follows registration and mode
        // changes.
        boolean isDeviceRegistered = Utils.isDeviceRegistered(getApplication());
        boolean isChildsSettingsAvailable = FTSettingsGating.isSettingsEnabled(mContext);
        boolean isNonMemberModeActivated = new NonMemberMode(mContext).isNonMemberMode();

        ArrayList<SearchHint> searchHintList = new ArrayList<>();

        SearchHint.SearchHintBuilderUsingContext searchHintBuilderUsingContext = new SearchHint.SearchHintBuilderUsingContext(this.mContext);
        searchHintBuilderUsingContext.applyId("my_account_card");
        searchHintBuilderUsingContext.title(R.string.my_account_card);
        searchHintBuilderUsingContext.deepLinkAction("com.amazon.device.settings.action.MY_ACCOUNT");

        searchHintList.add(searchHintBuilderUsingContext.build());

        // Non-member mode replaces the Amazon account, sync and Prime Video hints with a single
        // register hint.
        if (isNonMemberModeActivated)
        {
            searchHintList.add(FlavorHelpers.buildSearchHint(mContext, "register_amazon_account", R.string.non_member_amazon_account_settings_title, R.string.unregistered_message, "com.amazon.device.settings.action.MY_ACCOUNT"));
        }
        else
        {
            SearchHint.SearchHintBuilderUsingContext buildSearchHint = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "amazon_account", R.string.bueller_amazon_account_settings_title);
            // An unregistered device keeps the account hint but shows the unregistered message as
            // its description.
            buildSearchHint.description(isDeviceRegistered ? R.string.bueller_as_amazon_account_details : R.string.unregistered_message);
            buildSearchHint.deepLinkAction("com.amazon.device.settings.action.MY_ACCOUNT");
            searchHintList.add(buildSearchHint.build());

            if (isDeviceRegistered) {
                searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "sync_amazon_account", R.string.account_sync_title, R.string.account_sync_details, "com.amazon.device.settings.action.MY_ACCOUNT"));
            }
            if (mPrimeVideoSettingLayout.shouldShowLayout()) {
                // The deep link is an app URI for the Prime Video subscription section rather than
                // a settings action.
                searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "prime_video", R.string.prime_video_account_info_title, R.string.prime_video_right_pane_text, "amzn://pvde/settings?section=managesubscription"));
            }
        }

        // Kids
        if (DeviceCapability.isProfilesFeatureSupported() && isChildsSettingsAvailable) {
            // The kids hint ignores non-member mode; it needs only profile support and
            // FTSettingsGating reporting settings enabled.
            searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "kids_settings", R.string.kids_settings_title, R.string.kids_settings_detail, "com.amazon.tahoe.ftv.action.CHILD_SETTINGS"));
        }
        // Profile hints need profile support and a member account, and profile sharing is further
        // left out on multi-model devices.
        if (DeviceCapability.isProfilesFeatureSupported() && !isNonMemberModeActivated) {
            if(DeviceCapability.isProfilesFeatureSupported()) {
                searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "profile_setting", R.string.profiles_setting_title, R.string.profiles_setting_detail, "com.amazon.tv.action.LAUNCH_PROFILE_PICKER"));
                if(!DeviceInfo.getInstance().isMultiModelFTVDevice()){
                    searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "profile_sharing", R.string.profile_sharing_setting_title, R.string.profile_sharing_details_description, "com.amazon.device.settings.action.MY_ACCOUNT"));
                }
            }
        }

        return searchHintList;
    }
}
