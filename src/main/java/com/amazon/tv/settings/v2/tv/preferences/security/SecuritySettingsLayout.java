/*
 * Holds the objects shared by the security settings layout getters: the context, the Wi-Fi
 * notifications setting layout and a weblab config provider, all created once in the constructor.
 * It exposes two getters built with this instance, mLayoutGetter for the header row and
 * mSecuritySettingsLayoutGetter for the rows beneath it. Both getters only keep the reference and
 * read fields when get runs, so creating them during field initialization, before the constructor
 * body assigns the fields, does not affect them.
 */
package com.amazon.tv.settings.v2.tv.preferences.security;

import android.content.Context;

import com.amazon.tv.settings.v2.remoteconfig.SecurityNotificationsWeblabConfigProvider;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SecuritySettingsLayout {
    public static final String TAG = Utils.getSafeTag("SecuritySettingsLayout");
    /**
     * Single-element read-only list holding 70, the same value WifiNotificationsSettingLayout
     * assigns as its layout node id.
     */
    public static final List<Integer> SECURITY_SETTINGS = Collections.unmodifiableList(
        new ArrayList<Integer>() {
            {
                add(70);
            }
        });

    public final Context mContext;
    public final WifiNotificationsSettingLayout mWifiNotificationsSettingLayout;
    public final SecurityNotificationsWeblabConfigProvider mWeblabProvider;

    public SecuritySettingsLayout(Context context) {
      mContext = context;
      mWeblabProvider = new SecurityNotificationsWeblabConfigProvider(context);
      mWifiNotificationsSettingLayout = new WifiNotificationsSettingLayout(context);
    }

    public final Layout.LayoutGetter mLayoutGetter = new SecuritySettingsHeaderLayoutGetter(this);

    public final Layout.LayoutGetter mSecuritySettingsLayoutGetter =
            new SecuritySettingsChildLayoutGetter(this);
}
