/*
 * Builds the single action row for the Wi-Fi notifications setting, reading the context, node id
 * and helpers from the owning WifiNotificationsSettingLayout. The subtitle reports whether the
 * customer has enabled notifications, the row is enabled only when isAllowedToEdit approves, and
 * the details pane text depends on both checks. Each get call evaluates these checks again, so the
 * row reflects the secure setting, the connected network and the stored validation data at the
 * moment it is built.
 */
package com.amazon.tv.settings.v2.tv.preferences.security;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class WifiNotificationsActionLayoutGetter extends Layout.LayoutGetter {
  private final WifiNotificationsSettingLayout settingLayout;

  public WifiNotificationsActionLayoutGetter(WifiNotificationsSettingLayout settingLayout) {
    this.settingLayout = settingLayout;
  }

  @Override
  public final Layout get() {
    Layout layout = new Layout();
    //
    // Wi-Fi Notifications Setting
    //
    Layout.Action.Builder wifiNotifSettingBuilder = new Layout.Action.Builder(
        this.settingLayout.mContext.getResources(), -1,
        this.settingLayout.mLayoutNodeId, "wifi_notifications_setting_key");
    wifiNotifSettingBuilder.title(R.string.wifi_notifications_setting_title);
    wifiNotifSettingBuilder.description(Utils.hasCustomerEnabledNotifications(this.settingLayout.mSecureSettingsHelper)
                    ? this.settingLayout.mContext.getString(
                            R.string.wifi_notifications_subtitle_enabled)
                    : this.settingLayout.mContext.getString(
                            R.string.wifi_notifications_subtitle_disabled));
    // When notifications are on, editing requires a connected Wi-Fi network whose stored record is
    // approved; otherwise the row is shown disabled.
    wifiNotifSettingBuilder.enabled(this.settingLayout.isAllowedToEdit());

    // Three cases pick the pane text: notifications on and editable gives the enabled description,
    // on but not editable gives the uneditable variant, and off gives the disabled description
    // whatever isAllowedToEdit would return.
    Layout.Action wifiNotifSettingDefaultAction = ((Layout.Action.Builder) ((Layout.Action.Builder) wifiNotifSettingBuilder
        .detailsPane(Utils.hasCustomerEnabledNotifications(this.settingLayout.mSecureSettingsHelper)
                    ? (this.settingLayout.isAllowedToEdit()
                            ? this.settingLayout.mContext.getString(
                                R.string.wifi_notifications_setting_desc_enabled)
                            : this.settingLayout.mContext.getString(
                                R.string.wifi_notifications_setting_desc_enabled_uneditable))
                    : this.settingLayout.mContext.getString(
                            R.string.wifi_notifications_setting_desc_disabled)))
        .enableCevicheEvents(true)).mAction;

    layout.add(wifiNotifSettingDefaultAction);

    return layout;
  }
}
