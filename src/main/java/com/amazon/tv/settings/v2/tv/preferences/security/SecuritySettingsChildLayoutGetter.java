/*
 * Builds the child list shown under the security settings header: each get call returns a new
 * Layout holding one entry, the Wi-Fi notifications setting's layout getter, read from the shared
 * SecuritySettingsLayout.
 */
package com.amazon.tv.settings.v2.tv.preferences.security;

import com.amazon.tv.settingslib.Layout;

public final class SecuritySettingsChildLayoutGetter extends Layout.LayoutGetter {
   private final SecuritySettingsLayout settingsLayout;

   public SecuritySettingsChildLayoutGetter(final SecuritySettingsLayout settingsLayout) {
      this.settingsLayout = settingsLayout;
   }

   @Override
   public final Layout get() {
      Layout layout = new Layout();
      layout.add(this.settingsLayout.mWifiNotificationsSettingLayout.mLayoutGetter);
      return layout;
   }
}
