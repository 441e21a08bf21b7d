/*
 * Holds the context and notification-settings intent that its layout getter turns into a single
 * settings entry; Lombok's constructor takes only the context.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.Intent;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class NotificationSettingLayout {
    public static final Intent NOTIFICATION_SETTINGS_INTENT =
            new Intent("com.amazon.device.settings.action.NOTIFICATION_SETTING");
    public final NotificationSettingLayoutGetter mLayoutGetter = new NotificationSettingLayoutGetter(this);
    public final Context mContext;
}
