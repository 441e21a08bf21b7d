/*
 * Holds the context, device flag, fixed node id and setting handler shared by the interest-based
 * ads getters and update callback. The handler is looked up from SettingHandlerFactory by the
 * INTEREST_BASED_ADS key. The getters are created in field initializers with this object and read
 * its fields only when called.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

public final class InterestBasedAdsSettingLayout {
    public static final String TAG = Utils.getSafeTag("InterestBasedAdsSettingLayout");
    public final InterestBasedAdsBooleanGetter mInterestBasedAdsBooleanGetter = new InterestBasedAdsBooleanGetter(this);
    public final boolean mIsMultiModelFTVDevice;
    public final int mLayoutNodeId;
    public final SettingHandler<Boolean> mSettingHandler;
    public final Context mContext;
    public final InterestBasedAdsLayoutGetter mLayoutGetter = new InterestBasedAdsLayoutGetter(this);

    public InterestBasedAdsSettingLayout(Context context, boolean isMultiOModalFTVDevice) {
        this.mContext = context;
        // Fixed node id 3 is the id the layout getter gives the interest-based ads switch.
        this.mLayoutNodeId = 3;
        this.mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.INTEREST_BASED_ADS);
        this.mIsMultiModelFTVDevice = isMultiOModalFTVDevice;
    }
}
