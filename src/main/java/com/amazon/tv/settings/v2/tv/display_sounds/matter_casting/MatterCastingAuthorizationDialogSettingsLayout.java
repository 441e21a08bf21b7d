/*
 * Builds a header with a two-choice selection group, Never and Always, for showing the matter
 * authorization dialog. The initial choice comes from the "matter_show_authorisation_dialog"
 * secure setting each time the getter runs. The shown code only reads that setting and never
 * writes it.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.matter_casting;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settingslib.Layout;

public final class MatterCastingAuthorizationDialogSettingsLayout {
  /**
   * Set to 751 in the constructor, next to the base casting switch's 750.
   */
  public final int authorizationDialogAlwaysNodeId;
  
  public final int authorizationDialogNeverNodeId;
  
  public final Layout.LayoutGetter authorizationDialogSettingsLayoutGetter = new Layout.LayoutGetter() {
      @Override
      public final Layout get() {
        MatterCastingAuthorizationDialogSettingsLayout owner = MatterCastingAuthorizationDialogSettingsLayout.this;
        Resources resources = owner.context.getResources();
        Layout.SelectionGroup.Builder groupBuilder = new Layout.SelectionGroup.Builder();
        // Never is added before Always, so it is listed first.
        groupBuilder.add(owner.authorizationDialogNeverNodeId,
            resources.getString(R.string.authorization_dialog_never_option_title),
            resources.getString(R.string.authorization_dialog_never_option_description),
            "matter_authorization_dialog_never");
        groupBuilder.add(owner.authorizationDialogAlwaysNodeId,
            resources.getString(R.string.authorization_dialog_always_option_title),
            resources.getString(R.string.authorization_dialog_always_option_description),
            "matter_authorization_dialog_always");
        // A read of 1 selects Always; any other value, such as 0, selects Never.
        int initialId = owner.secureSettingsHelper.readIntFromSettingsDb(0, "matter_show_authorisation_dialog") == 1
            ? owner.authorizationDialogAlwaysNodeId : owner.authorizationDialogNeverNodeId;
        // The flag and the id are both set before build so that the group opens on the stored
        // choice.
        groupBuilder.mSetInitialId = true;
        groupBuilder.mInitialId = initialId;
        Layout.SelectionGroup group = groupBuilder.build();
        Layout.Header.Builder builder = new Layout.Header.Builder(-1, owner.context.getResources(), "matter_authorization_dialog");
        builder.title(R.string.authorization_dialog_settings_title);
        Layout.Header.Builder detailsBuilder = (Layout.Header.Builder)((Layout.Header.Builder)builder.detailsPane(R.string.authorization_dialog_settings_description))
            .enableCevicheEvents(true);
        detailsBuilder.intentAction("com.amazon.device.settings.action.MATTER_CASTING_AUTHORIZATION_DIALOG");
        Layout.Header header = detailsBuilder.mHeader;
        header.setSelectionGroup(group);
        Layout layout = new Layout();
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
      }
    };
  
  /**
   * Used lazily by the getter, together with secureSettingsHelper, each time the layout is built.
   */
  public final Context context;
  
  public final SecureSettingsHelper secureSettingsHelper;
  
  public MatterCastingAuthorizationDialogSettingsLayout(Context paramContext, SecureSettingsHelper paramSecureSettingsHelper) {
    this.context = paramContext;
    this.secureSettingsHelper = paramSecureSettingsHelper;
    this.authorizationDialogAlwaysNodeId = 751;
    this.authorizationDialogNeverNodeId = 752;
  }
}
