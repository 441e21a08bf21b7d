/*
 * Builds a settings layout with one switch keyed "matter_casting", whose on/off state comes from
 * reading that same secure setting. mLayoutGetter creates the switch with its title and details
 * text and binds mMatterCastingActiveBooleanGetter as its state source, so the stored value is
 * read each time the switch asks for its state.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settingslib.Layout;

public final class MatterCastingLayout {
    final Context mContext;
    final int mLayoutNodeId;
    final SecureSettingsHelper mSecureSettingsHelper;
    final Layout.BooleanGetter mMatterCastingActiveBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Only a stored value of exactly 1 counts as on; any other value reads as off.
            return MatterCastingLayout.this.mSecureSettingsHelper.readIntFromSettingsDb(1, "matter_casting") == 1;
        }
    };
    final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout.Switch matterCastingSwitch = ((Layout.Switch.Builder) new Layout.Switch.Builder(MatterCastingLayout.this.mContext.getResources(), MatterCastingLayout.this.mLayoutNodeId, "matter_casting").title(R.string.matter_casting_title).detailsPane(R.string.matter_casting_description)).switchState(MatterCastingLayout.this.mMatterCastingActiveBooleanGetter).mSwitch;
            return new Layout().add(matterCastingSwitch);
        }
    };

    public MatterCastingLayout(Context context, SecureSettingsHelper secureSettingsHelper) {
        this.mContext = context;
        this.mSecureSettingsHelper = secureSettingsHelper;
        // The node id is fixed here and does not depend on either constructor argument.
        this.mLayoutNodeId = 750;
    }
}
