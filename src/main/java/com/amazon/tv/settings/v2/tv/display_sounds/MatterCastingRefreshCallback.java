/*
 * Rebuilds the Matter casting layout's view whenever the secure settings helper reports an update;
 * the setting name passed in is ignored, so every reported change triggers a refresh.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;

final class MatterCastingRefreshCallback implements SecureSettingsHelper.ISecureSettingsValueUpdateCallback {
   final MatterCastingLayout layout;

   MatterCastingRefreshCallback(MatterCastingLayout l) {
      this.layout = l;
   }

   @Override
   public final void onSecureSettingUpdated(String name) {
      this.layout.mLayoutGetter.refreshView();
   }
}
