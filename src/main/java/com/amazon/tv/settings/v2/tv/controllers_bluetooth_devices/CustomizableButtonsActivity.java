/*
 * Settings screen with one header and two actions, one for each customizable shortcut button.
 * createLayout copies the launching intent's CUSTOMIZABLE_SHORTCUT_DSN_KEY extra into two shared
 * static intents as REMOTE_IDENTIFIER and builds the header. onActionClicked maps action id 500 or
 * 600 to the matching intent and starts it, and onHeaderClicked records a counter metric. The ids
 * given in createLayout must match the ids tested in onActionClicked.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;

public class CustomizableButtonsActivity extends SettingsLayoutActivity {
    /**
     * These intents are static and shared by every instance. Each createLayout overwrites their
     * REMOTE_IDENTIFIER extra, so a click launches with the dsn from the most recent layout build.
     */
    public static final Intent CUSTOMIZABLE_SHORTCUT_BUTTON1_INTENT = new Intent("com.amazon.customizableshortcut.FULL_SCREEN")
            .putExtra("BUTTON_TYPE", "KEYCODE_BUTTON_1");
    public static final Intent CUSTOMIZABLE_SHORTCUT_BUTTON2_INTENT = new Intent("com.amazon.customizableshortcut.FULL_SCREEN")
            .putExtra("BUTTON_TYPE", "KEYCODE_BUTTON_2");

    @Override
    public final Layout createLayout() {
        Resources resources = getResources();
        // This is null if the launching intent lacks the extra, and the value is stored as is.
        String dsn = getIntent().getStringExtra("CUSTOMIZABLE_SHORTCUT_DSN_KEY");
        CUSTOMIZABLE_SHORTCUT_BUTTON1_INTENT.putExtra("REMOTE_IDENTIFIER", dsn);
        CUSTOMIZABLE_SHORTCUT_BUTTON2_INTENT.putExtra("REMOTE_IDENTIFIER", dsn);
        Layout.Header.Builder icon = new Layout.Header.Builder(-1, resources, "customizable_shortcut_button_ui_key");
        icon.icon(R.drawable.icon_controllers);
        icon.title(R.string.controllers_and_bluetooth_devices_card);
        Layout.Header header = icon.mHeader;
        header.add(((Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 500,
                "customizable_shortcut_button_1_key", R.string.customizable_shortcut_btn1_title)
                .detailsPane(R.string.customizable_shortcut_btn1_description)).mAction);
        header.add(((Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 600,
                "customizable_shortcut_button_2_key", R.string.customizable_shortcut_btn2_title)
                .detailsPane(R.string.customizable_shortcut_btn2_description)).mAction);
        Layout layout = new Layout();
        // The header is a root node, so its parent is cleared before it joins the layout's
        // children.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        int i = action.mActionId;
        // Any other action id gets only the superclass handling.
        if (i == 500) {
            startActivity(CUSTOMIZABLE_SHORTCUT_BUTTON1_INTENT);
        } else if (i == 600) {
            startActivity(CUSTOMIZABLE_SHORTCUT_BUTTON2_INTENT);
        }
    }

    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        Context applicationContext = getApplicationContext();
        UtilsCallbacks.recordCounterMetric("controllerUserKey", header.mMetricName, applicationContext, "bbz8aora",
                "oxap/2/02330400", "controllerUserCounter");
    }
}
