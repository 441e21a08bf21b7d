/*
 * Holds the context, setting handler and fixed node id used by the cookie preference getters.
 * Those getters receive this object during field initialization, before the constructor body runs,
 * and they read its fields only when they are asked for a value.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.Utils;

public final class CookiePreferenceSettingLayout {
    public static final String TAG = Utils.getSafeTag("CookiePreferenceSettingLayout");
    public final CookiePreferenceStringGetter mCookiePreferenceStringGetter = new CookiePreferenceStringGetter(this);
    public final Context mContext;
    public final int mLayoutNodeId;
    public final SettingHandler<String> mSettingHandler;
    public final CookiePreferenceLayoutGetter mLayoutGetter = new CookiePreferenceLayoutGetter(this);

    public CookiePreferenceSettingLayout(Context context, SettingHandler<String> settingHandler) {
        this.mContext = context;
        // Fixed node id 15 is given to the cookie preference action that the layout getter builds.
        this.mLayoutNodeId = 15;
        this.mSettingHandler = settingHandler;
    }
}
