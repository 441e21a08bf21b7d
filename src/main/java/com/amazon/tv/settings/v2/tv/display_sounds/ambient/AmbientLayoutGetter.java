/*
 * Builds the ambient mode screen as a single header node that carries an intent action and holds
 * two rows: a switch whose on/off state is read through the outer layout's toggle getter, and an
 * action that fires the ambient app settings intent, with its enabled state driven by the
 * preferences getter. Both getters read the same secure setting, so the two rows follow one stored
 * value.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.ambient;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.google.common.collect.LayoutBuilders;

public final class AmbientLayoutGetter extends Layout.LayoutGetter {
    final AmbientModeLayout outer;

    AmbientLayoutGetter(final AmbientModeLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        // Read on each call to get(), so every rebuild uses the current resources of the outer
        // layout's context.
        Resources resources = this.outer.mContext.getResources();

        // builds the header node with its key, title and details pane
        Layout.Header.Builder topNode = (Layout.Header.Builder) LayoutBuilders.headerBuilder(-1,
                resources, "ambient_experience_key", R.string.ambient_menu, R.string.ambient_menu_detail)
                .enableCevicheEvents(true);
        topNode.intentAction("com.amazon.device.settings.action.AMBIENT_MODE");

        // The switch takes the outer layout's node id, which its constructor fixes at 17, while
        // the header and action are built with -1.
        Layout.Switch.Builder ambientSwitch = new Layout.Switch.Builder(this.outer.mLayoutNodeId, resources, "ambient_switch");
        ambientSwitch.title(R.string.ambient_menu);
        ambientSwitch.switchState(this.outer.ambientToggleBooleanGetter);
        Layout.Switch ambientToggle = ((Layout.Switch.Builder) ((Layout.Switch.Builder) ambientSwitch.enableCevicheEvents(true))
                .detailsPane(R.string.ambient_menu_detail)).mSwitch;
        Layout.Header header = topNode.mHeader;
        header.add(ambientToggle);

        Layout.Action.Builder ambientSettingsBuilder = new Layout.Action.Builder(resources, -1, AmbientModeLayout.AMBIENT_APP_SETTINGS_INTENT, "ambient_app_preferences");
        ambientSettingsBuilder.title(R.string.ambient_settings);
        Layout.Action.Builder ambientSettings = (Layout.Action.Builder) ambientSettingsBuilder.detailsPane(R.string.ambient_settings_detail);
        // Enabled state is read through the outer preferences getter, which returns true only
        // while ambient_experience_enabled reads 1.
        ambientSettings.enabled(this.outer.ambientPreferencesBooleanGetter, true, true);
        header.add(ambientSettings.mAction);

        Layout layout = new Layout();
        // The header becomes a top-level node and is the only child of the returned layout.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }
}
