/*
 * Builds a one-entry settings layout: an action that launches the notification settings intent,
 * titled and described with strings resolved from the owner's context each time get() runs.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class NotificationSettingLayoutGetter extends Layout.LayoutGetter {
    public final NotificationSettingLayout outer;

    public NotificationSettingLayoutGetter(NotificationSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        Resources resources = outer.mContext.getResources();
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1,
                NotificationSettingLayout.NOTIFICATION_SETTINGS_INTENT, "notification_settings_key");
        builder.title(outer.mContext.getString(R.string.notification_settings_title));
        // detailsPane returns the base builder type, so the result is cast back to Action.Builder
        // to reach the finished mAction.
        Layout.Action action = ((Layout.Action.Builder) builder.detailsPane(
                outer.mContext.getString(R.string.notification_settings_detail))).mAction;
        Layout layout = new Layout();
        layout.add(action);
        return layout;
    }
}
