/*
 * Extends the base casting switch into a header screen that holds that same switch plus the
 * authorization dialog selection group from a MatterCastingAuthorizationDialogSettingsLayout.
 * getLayoutGetter returns this header getter instead of the base single switch. Toggling the
 * switch writes the inverted state to the "matter_casting" secure setting asynchronously. The
 * callback then refreshes this class's switch getter, which re-reads the value through the base
 * class's boolean getter.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.matter_casting;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settingslib.Layout;

public final class MatterCasting3pLayout extends MatterCastingLayout {
  /**
   * Assigned in the constructor after the field initializers run; the getters only dereference it
   * later, inside get().
   */
  public final MatterCastingAuthorizationDialogSettingsLayout authorizationDialogSettingsLayout;
  
  public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
      @Override
      public final Layout get() {
        Context context = MatterCasting3pLayout.this.mContext;
        Layout.Header.Builder builder = new Layout.Header.Builder(-1, context.getResources(), "matter_casting_menu");
        builder.title(R.string.matter_casting_settings_menu_title);
        // The description is formatted through ProductNameFormatAdapter with the FULL type and no
        // extra arguments.
        Layout.Header.Builder detailsBuilder = (Layout.Header.Builder)((Layout.Header.Builder)builder.detailsPane(ProductNameFormatAdapter.format(context.getPackageManager(),
              context.getResources(), R.string.matter_casting_settings_menu_description,
              ProductNameFormatAdapter.Type.FULL, new Object[0]))).enableCevicheEvents(true);
        detailsBuilder.intentAction("com.amazon.device.settings.action.MATTER_3P_CASTING");
        Layout.Header header = detailsBuilder.mHeader;
        // Adds this class's switch getter, not the base mLayoutGetter, so refreshes must target
        // this getter.
        header.add(MatterCasting3pLayout.this.matterCastingEnableDisableOptionLayoutGetter);
        header.add(MatterCasting3pLayout.this.authorizationDialogSettingsLayout.authorizationDialogSettingsLayoutGetter);
        Layout layout = new Layout();
        // The header's parent is cleared, and it becomes the only child of the returned layout.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
      }
    };
  
  /**
   * The key argument is ignored; any completed write refreshes the switch so it shows the stored
   * value.
   */
  public final SecureSettingsHelper.ISecureSettingsValueUpdateCallback matterCastingEnableDisableOptionStateUpdateCallback = new SecureSettingsHelper.ISecureSettingsValueUpdateCallback() {
      @Override
      public final void onSecureSettingUpdated(final String key) {
        MatterCasting3pLayout.this.matterCastingEnableDisableOptionLayoutGetter.refreshView();
      }
    };
  
  /**
   * Uses the same node id, key and state getter as the base switch, but with its own title and
   * description strings.
   */
  public final Layout.LayoutGetter matterCastingEnableDisableOptionLayoutGetter = new Layout.LayoutGetter() {
      @Override
      public final Layout get() {
        Resources resources = MatterCasting3pLayout.this.mContext.getResources();
        Layout.Switch.Builder builder = new Layout.Switch.Builder(MatterCasting3pLayout.this.mLayoutNodeId, resources, "matter_casting");
        builder.title(R.string.matter_casting_enable_disable_option_title);
        Layout.Switch.Builder detailsBuilder = (Layout.Switch.Builder)builder.detailsPane(R.string.matter_casting_enable_disable_option_description);
        detailsBuilder.switchState(MatterCasting3pLayout.this.mMatterCastingActiveBooleanGetter);
        Layout layout = new Layout();
        layout.add(detailsBuilder.mSwitch);
        return layout;
      }
    };
  
  public MatterCasting3pLayout(Context paramContext, SecureSettingsHelper paramSecureSettingsHelper) {
    super(paramContext, paramSecureSettingsHelper);
    this.authorizationDialogSettingsLayout = new MatterCastingAuthorizationDialogSettingsLayout(paramContext, paramSecureSettingsHelper);
  }
  
  @Override
  public final Layout.LayoutGetter getLayoutGetter() {
    return this.mLayoutGetter;
  }
  
  @Override
  public final void onSwitchSelected(Layout.Switch paramSwitch) {
    int i;
    if (!paramSwitch.getSwitchState()) {
      i = 1;
    } else {
      i = 0;
    } 
    this.mSecureSettingsHelper.putIntAsync("matter_casting", i, this.matterCastingEnableDisableOptionStateUpdateCallback);
  }
}
