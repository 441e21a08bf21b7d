/*
 * Holds the context and secure-settings helper that the ambient getters read from, and creates the
 * layout getter and the two boolean getters, each bound to this instance. shouldShowLayout gates
 * the screen on device capability plus last known internet state. onAmbientExperienceSelected
 * writes the inverted switch state asynchronously and hands the switch to a callback that
 * refreshes both getters once the write lands.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.ambient;

import com.amazon.tv.settingslib.Layout;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * UI Node layout for Ambient Mode
 */
public final class AmbientModeLayout {

    /**
     * Static, so a single intent object is shared by every instance and passed to the ambient
     * settings action row.
     */
    public static final Intent AMBIENT_APP_SETTINGS_INTENT = new Intent("com.amazon.tv.ftvambient.action.SETTINGS");

    public final Context mContext;
    public final SecureSettingsHelper mSecureSettingsHelper;

    public final int mLayoutNodeId;

    /**
     * Field initializers run before the constructor body, so these getters receive this while
     * mContext is still unset; they only dereference it later, inside get().
     */
    public final AmbientLayoutGetter ambientLayoutGetter = new AmbientLayoutGetter(this);
    public final AmbientToggleBooleanGetter ambientToggleBooleanGetter = new AmbientToggleBooleanGetter(this);
    public final AmbientPreferencesBooleanGetter ambientPreferencesBooleanGetter =
            new AmbientPreferencesBooleanGetter(this);

    public AmbientModeLayout(Context mContext, SecureSettingsHelper mSecureSettingsHelper) {
        this.mContext = mContext;
        this.mSecureSettingsHelper = mSecureSettingsHelper;
        // Fixed node id, handed to the ambient switch builder.
        mLayoutNodeId = 17;
    }

    //Ambient mode there for supported devices
    public final boolean shouldShowLayout() {
        boolean isDeviceCapable =
            RseCaps.isAmbientExperienceSupported(mContext) ||
            Utils.isRNAmbientExperienceSupported(mContext);
        // True only if either capability check passes and the network manager last saw the
        // internet as up.
        return isDeviceCapable && SettingsApplication.sInstance.mNetworkManager.isInternetLastKnownUp();
    }

    /** Writes the opposite of the switch's current state to ambient_experience_enabled. */
    public final void onAmbientExperienceSelected(final Layout.Switch aSwitch) {
        // Inverts the switch: a switch showing on writes 0, and one showing off writes 1.
        mSecureSettingsHelper.putIntAsync("ambient_experience_enabled", aSwitch.getSwitchState() ? 0 : 1,
                new AmbientSettingUpdateCallback(this, aSwitch));
    }
}
