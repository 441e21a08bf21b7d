/*
 * Provides a single switch bound to the "matter_casting" secure setting. Its boolean getter reads
 * the setting on each call and reports on only for 1. onSwitchSelected writes the inverse
 * asynchronously and refreshes the layout getter afterwards. MatterCasting3pLayout reuses the
 * context, helper, node id and getter.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.matter_casting;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settingslib.Layout;

public class MatterCastingLayout {
  public final Context mContext;
  
  /**
   * Set to 750 in the constructor and shared by the subclass's switch.
   */
  public final int mLayoutNodeId;
  
  public final SecureSettingsHelper mSecureSettingsHelper;
  
  public final Layout.BooleanGetter mMatterCastingActiveBooleanGetter = new Layout.BooleanGetter() {
      @Override
      public final boolean get() {
        // Read fresh on every call, so refreshView shows a newly written value; only 1 means on.
        return MatterCastingLayout.this.mSecureSettingsHelper.readIntFromSettingsDb(1, "matter_casting") == 1;
      }
    };
  
  public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
      @Override
      public final Layout get() {
        Resources resources = MatterCastingLayout.this.mContext.getResources();
        Layout.Switch.Builder builder = new Layout.Switch.Builder(MatterCastingLayout.this.mLayoutNodeId, resources, "matter_casting");
        builder.title(R.string.matter_casting_title);
        Layout.Switch.Builder detailsBuilder = (Layout.Switch.Builder)builder.detailsPane(R.string.matter_casting_description);
        detailsBuilder.switchState(MatterCastingLayout.this.mMatterCastingActiveBooleanGetter);
        Layout layout = new Layout();
        layout.add(detailsBuilder.mSwitch);
        return layout;
      }
    };
  
  public MatterCastingLayout(Context paramContext, SecureSettingsHelper paramSecureSettingsHelper) {
    this.mContext = paramContext;
    this.mSecureSettingsHelper = paramSecureSettingsHelper;
    this.mLayoutNodeId = 750;
  }
  
  public Layout.LayoutGetter getLayoutGetter() {
    return this.mLayoutGetter;
  }
  
  public void onSwitchSelected(Layout.Switch paramSwitch) {
    // A new callback is made on each selection; it refreshes this class's switch getter once the
    // write completes.
    SecureSettingsHelper.ISecureSettingsValueUpdateCallback callback = new SecureSettingsHelper.ISecureSettingsValueUpdateCallback() {
        @Override
        public final void onSecureSettingUpdated(final String key) {
          MatterCastingLayout.this.mLayoutGetter.refreshView();
        }
      };
    // Store the opposite of the current switch state
    int i = !paramSwitch.getSwitchState() ? 1 : 0;
    // For example, a switch showing on writes 0, and the refreshed getter then reads 0 and shows
    // off.
    this.mSecureSettingsHelper.putIntAsync("matter_casting", i, callback);
  }
}
