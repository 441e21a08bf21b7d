/*
 * Ties Dialogue Boost levels to the UI: it owns the setting handler for the integer level, creates
 * the layout getter and details provider that read this instance, maps levels 0–5 to description
 * strings, and writes new levels. A write runs asynchronously; on success it refreshes the view
 * and records a change metric whose source, version and map keys are chosen by the metric name
 * given at construction.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

public final class DialogueBoostSettingLayout {
    /**
     * Shared log tag, also used by the layout getter.
     */
    public static final String TAG = Utils.getSafeTag(DialogueBoostSettingLayout.class.getSimpleName());
    public final Context mContext;
    /**
     * Must be audio_menu_dialog_boost_key or accessibility_menu_dialog_boost_key; any other value
     * makes a successful update throw in its callback. It is also used as the header and action
     * key.
     */
    public final String mMetricName;
    public final SettingHandler<Integer> mDialogueBoostSettingHandler;

    public final DialogueBoostLayoutGetter mDialogueBoostLayoutGetter;
    public final DialogueBoostDetailsProvider mDialogueBoostDetailsProvider;

    public DialogueBoostSettingLayout(Context context, String metricName) {
        // Created before mContext is assigned; this works because the getter and provider only
        // read the fields later, when they are called.
        mDialogueBoostLayoutGetter = new DialogueBoostLayoutGetter(this);
        mDialogueBoostDetailsProvider = new DialogueBoostDetailsProvider(this);
        mContext = context;
        mDialogueBoostSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.DIALOGUE_BOOST);
        mMetricName = metricName;
    }

    /**
     * Maps levels 0–5 to their own description strings; any other value, such as -1 or 6, is
     * logged and gets the generic Dialogue Boost description.
     */
    public static String getDetailsDescription(DialogueBoostSettingLayout layout, int dialogueBoostPreference) {
        String detailsDescription;
        Resources res = layout.mContext.getResources();

        switch(dialogueBoostPreference) {
        case 0:
            detailsDescription = res.getString(R.string.dialogue_boost_off_description);
            break;
        case 1:
            detailsDescription = res.getString(R.string.dialogue_boost_low_description);
            break;
        case 2:
            detailsDescription = res.getString(R.string.dialogue_boost_medium_description);
            break;
        case 3:
            detailsDescription = res.getString(R.string.dialogue_boost_high_description);
            break;
        case 4:
            detailsDescription = res.getString(R.string.dialogue_boost_enhanced_description);
            break;
        case 5:
            detailsDescription = res.getString(R.string.dialogue_boost_heightened_description);
            break;
        default:
            String msg = "Invalid Dialogue Boost value: " + dialogueBoostPreference + " returning default details pane";
            Log.e(TAG, msg);
            detailsDescription = res.getString(R.string.dialogue_boost_desc);
        }
        return detailsDescription;
    }

    public void changeDialogueBoostSetting(int newDialogueBoostValue) {
        // The old level is read before the write starts and captured by the callback, so the
        // metric reports the value from before the change.
        int previousPreference = this.mDialogueBoostSettingHandler.getSetting(mContext);
        this.mDialogueBoostSettingHandler.updateSettingAsync(
                mContext,
                newDialogueBoostValue,
                UpdateMode.GUI,
                new SettingHandler.UpdateSettingCallback() {
                    @Override
                    public void onUpdateSuccess() {
                        Log.i(TAG, "Updated Dialogue Boost setting, emitting metrics");
                        String metricSource;
                        String metricVersion;
                        String previousMetricMapKey;
                        String newMetricMapKey;
                        // The metric name selects the metric source, version and map keys; it is
                        // checked only after the write has already succeeded.
                        if (mMetricName.equals("audio_menu_dialog_boost_key")) {
                            // depending on what metric to use, update according values
                            metricSource = "po28gwd8";
                            metricVersion = "cmoa/2/06330400";
                            previousMetricMapKey = "displaySelectionType";
                            newMetricMapKey = "displaySelectionCounter";
                        } else if (mMetricName.equals("accessibility_menu_dialog_boost_key")) {
                            metricSource = "7x3sbgru";
                            metricVersion = "0z7c/2/02330400";
                            previousMetricMapKey = "accessSelectionType";
                            newMetricMapKey = "accessSelectionCounter";
                        } else {
                            Log.e(TAG, "Invalid Minerva metric name for Dialogue Boost: " + mMetricName);
                            // Thrown after the setting is stored, so the refresh and metric below
                            // are skipped for an unknown metric name.
                            throw new IllegalArgumentException("Invalid Minerva metric name for Dialogue Boost: " + mMetricName);
                        }
                        // Rebuilds the node so the selected row and details text show the new
                        // level.
                        mDialogueBoostLayoutGetter.refreshView();
                        MinervaMetricHelper.recordChangeMetric(
                                mContext,
                                metricSource,
                                metricVersion,
                                Integer.toString(previousPreference),
                                Integer.toString(newDialogueBoostValue),
                                previousMetricMapKey,
                                mMetricName,
                                newMetricMapKey
                        );
                    }
                    @Override
                    public void onUpdateFailed() {
                        // Only logged; there is no refresh, so the UI keeps whatever it last
                        // showed.
                        Log.e(TAG, "Updating Dialogue Boost value from: " +
                                previousPreference + " to: " + newDialogueBoostValue + " failed");
                    }
                });
    }
}
