/*
 * Describes the profiles section of the settings tree as a Layout of two actions. One launches the
 * profile picker through a shared intent, and the other opens a node whose details pane is a
 * ProfileSharingDetailsFragment. The layout is rebuilt each time mLayoutGetter.get() runs, reading
 * resources from the stored Context. shouldShowLayout lets callers skip the section on devices
 * without the profiles feature.
 */
package com.amazon.tv.settings.v2.tv.my_account;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.device.DeviceCapability;
import com.amazon.tv.settings.v2.tv.my_account.details.ProfileSharingDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class ProfilesSettingLayout {
    /**
     * Built once and shared by all instances; putExtra returns the same intent, so the source
     * extra is part of the static value.
     */
    private static final Intent INTENT_PROFILE_PICKER = new Intent("com.amazon.tv.action.LAUNCH_PROFILE_PICKER").putExtra("source", "settings");

    private final Context mContext;
    /**
     * get() reads mProfileSharingDetailsProvider, which is declared later. That works because
     * get() only runs after construction has initialized every field.
     */
    final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public final Layout get() {
            Resources resources = ProfilesSettingLayout.this.mContext.getResources();
            Layout layout = new Layout().add(((Layout.Action.Builder) new Layout.Action.Builder(resources, ProfilesSettingLayout.INTENT_PROFILE_PICKER, "profiles_key").title(R.string.profiles_setting_title).detailsPane(R.string.profiles_setting_detail)).mAction);
            Layout.DetailsProvider detailsProvider = ProfilesSettingLayout.this.mProfileSharingDetailsProvider;
            ProfilesSettingLayout profilesSettingLayout = ProfilesSettingLayout.this;
            return layout.add(((Layout.Action.Builder) new Layout.Action.Builder(resources, profilesSettingLayout.mProfileSharingNodeId, "profile_sharing_key").title(R.string.profile_sharing_setting_title).detailsPane(detailsProvider)).mAction);
        }
    };
    private final Layout.DetailsProvider mProfileSharingDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int i) {
            return new ProfileSharingDetailsFragment();
        }
    };
    private final int mProfileSharingNodeId;

    public ProfilesSettingLayout(Context context) {
        this.mContext = context;
        // Fixed node id under which get() registers the profile sharing action.
        this.mProfileSharingNodeId = 7;
    }

    public static boolean shouldShowLayout() {
        return DeviceCapability.isProfilesFeatureSupported();
    }
}
