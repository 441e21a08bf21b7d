/*
 * Chooses the layout variant from the "3p_matter_settings_supported" secure setting: a read of 1
 * gives the header-based MatterCasting3pLayout, and any other value gives the plain single-switch
 * MatterCastingLayout.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.matter_casting;

import android.content.Context;

import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;

public final class MatterCastingLayoutProvider {
  public static MatterCastingLayout provide(Context paramContext, SecureSettingsHelper paramSecureSettingsHelper) {
    MatterCastingLayout matterCastingLayout;
    if (paramSecureSettingsHelper.readIntFromSettingsDb(1, "3p_matter_settings_supported") == 1) {
      matterCastingLayout = new MatterCasting3pLayout(paramContext, paramSecureSettingsHelper);
    } else {
      matterCastingLayout = new MatterCastingLayout(paramContext, paramSecureSettingsHelper);
    } 
    return matterCastingLayout;
  }
}
