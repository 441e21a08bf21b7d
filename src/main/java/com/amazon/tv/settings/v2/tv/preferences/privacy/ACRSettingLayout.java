/*
 * Builds a settings layout holding a single ACR switch whose on/off state is read from secure
 * settings. mLayoutGetter creates the switch bound to mACRStateGetter, which asks isACREnabled
 * each time it is read, and the content observer makes that getter refresh the view when notified
 * of a change. shouldShowLayout decides visibility from the constructor flag and a supported
 * setting.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import android.content.res.Resources;

public final class ACRSettingLayout {
    public static final String TAG = Utils.getSafeTag("ACRSettingLayout");
    public final ContentObserver mACRSettingsContentObserver;
    public final Layout.BooleanGetter mACRStateGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            return ACRSettingLayout.this.isACREnabled();
        }
    };
    public final Context mContext;
    /**
     * When false, shouldShowLayout returns false whatever the supported setting holds.
     */
    public final boolean mIsRegistered;
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources res = ACRSettingLayout.this.mContext.getResources();
            // The switch's state is not stored; it is pulled from mACRStateGetter, so it follows
            // the secure setting.
            Layout.Switch acrSetting = ((Layout.Switch.Builder) new Layout.Switch.Builder(14, res, "acr_setting_key").title(R.string.acr_settings_title).switchState(ACRSettingLayout.this.mACRStateGetter).enableCevicheEvents(false).detailsPane(R.string.acr_settings_details)).mSwitch;
            Layout l = new Layout();
            l.add(acrSetting);
            return l;
        }
    };
    public final SecureSettingsHelper mSecureSettingsHelper;

    public ACRSettingLayout(Context context, SecureSettingsHelper secureSettingsHelper, boolean isRegistered) {
        this.mContext = context;
        this.mSecureSettingsHelper = secureSettingsHelper;
        this.mIsRegistered = isRegistered;
        // No Handler is passed, so onChange runs on whichever thread delivers the notification.
        this.mACRSettingsContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.i(ACRSettingLayout.TAG, "ACR Setting state changed, refreshing view");
                ACRSettingLayout.this.mACRStateGetter.refreshView();
            }
        };
    }

    public final boolean shouldShowLayout() {
        boolean acrSupported;
        if (this.mIsRegistered) {
            try {
                // Only a stored value of exactly 1 counts as supported; 0, any other value or a
                // missing setting all hide the layout.
                acrSupported = this.mSecureSettingsHelper.getInt("setting.com.amazon.tv.acr.supported") == 1;
            } catch (Settings.SettingNotFoundException e) {
                Log.i(TAG, "ACR Setting supported property not found, returning false");
                acrSupported = false;
            }
            if (acrSupported) {
                return true;
            }
        }
        return false;
    }

    public final boolean isACREnabled() {
        boolean acrOn = false;
        try {
            // Enabled only when the stored value is exactly 1; 0, any other number or a missing
            // setting (caught below) read as off.
            if (this.mSecureSettingsHelper.getInt("setting.com.amazon.tv.acr.enabled") == 1) {
                acrOn = true;
            }
            return acrOn;
        } catch (Settings.SettingNotFoundException e) {
            Log.i(TAG, "ACR Setting state not found, returning false");
            return false;
        }
    }
}
