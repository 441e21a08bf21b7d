/*
 * Decides whether the learn TV remote entry is available, and owns both the layout getter that
 * builds the entry and the intent the entry launches. isLearnTVRemoteAvailable returns true only
 * when both the device capability and a boolean feature flag are true.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.content.Intent;

import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Class that controls displaying the Learn TV Remote Setting in the menu as well as launching
 * the required intent to launch the settings menu.
 */
public final class LearnTVRemoteSettingLayout {

    public static final String TAG = Utils.getSafeTag("LearnTVRemoteSettingLayout");

    /**
     * One static Intent is shared by every instance and every layout built from it, so a change to
     * it made anywhere applies everywhere.
     */
    public static final Intent INTENT_LEARN_TV_REMOTE = new Intent(
            "com.amazon.ftv.settings.action.PARTNER_LEARN_TV_REMOTE");

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final LearnTVRemoteLayoutGetter mLayoutGetter = new LearnTVRemoteLayoutGetter(this);

    public LearnTVRemoteSettingLayout(final Context context, final DeviceInfo deviceInfo) {
        mContext = context;
        mDeviceInfo = deviceInfo;
    }

    public final boolean isLearnTVRemoteAvailable() {
        // The capability is checked first, so the feature flag is queried only on devices that
        // support the capability.
        if (!mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.FEATURE_LEARN_TV_REMOTE)) {
            return false;
        }
        return FireTVLogicaHelper.getFireTvLogicaFeatureAccessor().getFeatureValue(
                FireTvLogicaBoolFeatureType.IS_LEARN_TV_REMOTE_AVAILABLE,
                FireTVLogicaHelper.getFireTvLogicaFeatureContext(mContext)).booleanValue();
    }
}
