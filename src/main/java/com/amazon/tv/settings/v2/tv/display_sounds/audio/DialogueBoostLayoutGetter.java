/*
 * Builds the Dialogue Boost menu node. On FTVe devices with dialogue boost it returns a single
 * enabled action. Everywhere else it builds a header whose details text depends on the stored
 * boost level and the night-mode settings, and attaches six selectable levels, 0 through 5, that
 * share one details provider. The stored level picks the selected row, and any value outside 0–5
 * falls back to OFF.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

/**
 * Creates the Dialogue Boost Layout UI Node
 */
public final class DialogueBoostLayoutGetter extends Layout.LayoutGetter {
    private final DialogueBoostSettingLayout outer;

    DialogueBoostLayoutGetter(final DialogueBoostSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        Layout dialogueLayout = new Layout();

        final Resources res = this.outer.mContext.getResources();
        // Handle getting layout diferently for FTVe than other devices
        if (Utils.isFtveWithDialogBoost()) {
            Layout.Action.Builder dialogueBoostAction = new Layout.Action.Builder(
                    res,
                    -1,
                    69,
                    outer.mMetricName
            );
            dialogueBoostAction.title(R.string.dialogue_boost_title);
            Layout.Action.Builder dialogueBoostActionDetails =
                    (Layout.Action.Builder) dialogueBoostAction.detailsPane(R.string.dialogue_boost_desc);
            dialogueBoostActionDetails.enabled(true);

            dialogueLayout.add(dialogueBoostActionDetails.mAction);
        } else {
            boolean isVolumeLevelerEnabled = (boolean) SettingHandlerFactory
                    .getInstance()
                    .getHandler(SettingKey.VOLUME_LEVELER)
                    .getSetting(this.outer.mContext);
            SettingHandler dialogueEnhancerHandler = SettingHandlerFactory
                    .getInstance()
                    .getHandler(SettingKey.DIALOGUE_ENHANCER);
            // Short-circuit: the dialogue enhancer handler is read only when the volume leveler is
            // off; either one counts as night mode.
            boolean isNightModeSelected = isVolumeLevelerEnabled
                    || (boolean) dialogueEnhancerHandler.getSetting(this.outer.mContext);
            // A stored level of 0 means boost is off.
            boolean isDialogueBoostOff = this.outer.mDialogueBoostSettingHandler
                    .getSetting(this.outer.mContext) == 0;
            String dialogueBoostDetailsPaneDescription;
            // Example: level 0 with the volume leveler on gives the advanced-audio text, level 0
            // with both off gives the generic text, and level 3 gives the description for level 3.
            if (isDialogueBoostOff && isNightModeSelected) {
                // Show a different menu details description if Advanced Audio Settings are
                // being dsplayed since Dialogue Boost is disabled in that context.
                dialogueBoostDetailsPaneDescription =
                        res.getString(R.string.dialogue_boost_desc_advanced_audio_enabled);
            } else if (isDialogueBoostOff) {
                // Show the menu off details description
                dialogueBoostDetailsPaneDescription =
                        res.getString(R.string.dialogue_boost_desc);
            } else {
                // Level is read again here; any nonzero value, including an out-of-range one, goes
                // to getDetailsDescription, which falls back to the generic text.
                int dialogueBoostPreference = this.outer.mDialogueBoostSettingHandler
                        .getSetting(this.outer.mContext);
                dialogueBoostDetailsPaneDescription =
                        DialogueBoostSettingLayout.getDetailsDescription(this.outer, dialogueBoostPreference);
            }
            Layout.Header.Builder dialogueBoostHeaderBuilder = new Layout.Header.Builder(-1, res, this.outer.mMetricName);
            dialogueBoostHeaderBuilder.title(R.string.dialogue_boost_title);
            Layout.Header.Builder dialogueBoostHeaderNode = (Layout.Header.Builder) ((Layout.Header.Builder) dialogueBoostHeaderBuilder
                    .detailsPane(dialogueBoostDetailsPaneDescription))
                    .enableCevicheEvents(true);
            dialogueBoostHeaderNode.intentAction("com.amazon.device.settings.action.DIALOGUE_BOOST");
            dialogueBoostHeaderNode.enabled(true);

            // set up subsettings under Dialogue Boost header
            Layout.SelectionGroup.Builder subsettings =
                    new Layout.SelectionGroup.Builder(6);
            subsettings.add(
                    res.getString(R.string.dialogue_boost_off),
                    null,
                    0,
                    this.outer.mDialogueBoostDetailsProvider,
                    "dialogue_boost_off_key"
            );
            subsettings.add(
                    res.getString(R.string.dialogue_boost_low),
                    null,
                    1,
                    this.outer.mDialogueBoostDetailsProvider,
                    "dialogue_boost_low_key"
            );
            subsettings.add(
                    res.getString(R.string.dialogue_boost_medium),
                    null,
                    2,
                    this.outer.mDialogueBoostDetailsProvider,
                    "dialogue_boost_medium_key"
            );
            subsettings.add(
                    res.getString(R.string.dialogue_boost_high),
                    null,
                    3,
                    this.outer.mDialogueBoostDetailsProvider,
                    "dialogue_boost_high_key"
            );
            subsettings.add(
                    res.getString(R.string.dialogue_boost_enhanced),
                    null,
                    4,
                    this.outer.mDialogueBoostDetailsProvider,
                    "dialogue_boost_enhanced_key"
            );
            subsettings.add(
                    res.getString(R.string.dialogue_boost_heightened),
                    null,
                    5,
                    this.outer.mDialogueBoostDetailsProvider,
                    "dialogue_boost_heightened_key"
            );
            // Read a third time, this time to choose the selected row.
            int dialogueBoostPreference = this.outer.mDialogueBoostSettingHandler
                    .getSetting(this.outer.mContext);
            // Example: a stored value of 7 or -1 is logged and row 0 (OFF) is selected; the stored
            // setting itself is not changed.
            if (dialogueBoostPreference < 0 || dialogueBoostPreference > 5) {
                // Log a message and fall back to the OFF setting if we get an invalid value
                Log.e(DialogueBoostSettingLayout.TAG,
                        "Invalid Dialogue Boost Setting value: " + dialogueBoostPreference + " will default UI selection to OFF");
                dialogueBoostPreference = 0;
            }
            subsettings.select(dialogueBoostPreference);
            subsettings.mCevicheEnabledForSelectionGroup = true;

            // add subsettings to title
            Layout.Header dialogueBoostHeader = dialogueBoostHeaderNode.mHeader;
            // The selection group must be built and attached before the header is added to the
            // layout.
            dialogueBoostHeader.setSelectionGroup(subsettings.build());
            // add header to node
            dialogueBoostHeader.mParent = null;
            dialogueLayout.mChildren.add(dialogueBoostHeader);
        }
        return dialogueLayout;
    }
}
