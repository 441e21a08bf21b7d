/*
 * Handles a refetch of soundbar settings for an open SoundbarActivity. On the UI thread, it clears
 * the value and getter maps of the boolean, number and enum layout managers. It then dismisses a
 * dialog that is showing, feeds the new data through onSettingsDataFetched, and calls the layout
 * getter. Because the maps are emptied before the data is handed back, entries the new data does
 * not refill do not survive.
 */
package com.amazon.tv.settings.v2.connectivity;

import com.amazon.tv.settings.v2.settingsprovider.EnumLayoutManager;
import com.amazon.tv.settings.v2.settingsprovider.NumberLayoutManager;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarActivity;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarSettingsManager;

import java.util.LinkedHashMap;

public final class SoundbarSettingsRefreshListener implements SoundbarSettingsManager.SettingDataQueryCallBack {
    public final Object value;

    public SoundbarSettingsRefreshListener(Object value) {
        this.value = value;
    }

    /**
     * The held value must be a SoundbarActivity.SettingsRefreshCallback; its outer activity
     * supplies both the UI thread and the managers.
     */
    @Override
    public final void onSettingsDataFetched(final LinkedHashMap linkedHashMap) {
        // Cleared and refilled on the UI thread, in one message, so no redraw of the shown row
        // finds them empty.
        ((SoundbarActivity.SettingsRefreshCallback) this.value).outerActivity.runOnUiThread(() -> refresh(linkedHashMap));
    }

    private void refresh(LinkedHashMap linkedHashMap) {
        final SoundbarActivity soundbarActivity = ((SoundbarActivity.SettingsRefreshCallback) this.value).outerActivity;
        soundbarActivity.mBooleanLayoutManager.values.clear();
        soundbarActivity.mBooleanLayoutManager.booleanGetterMap.clear();
        NumberLayoutManager numberLayoutManager = soundbarActivity.mNumberLayoutManager;
        numberLayoutManager.values.clear();
        numberLayoutManager.stringGetterMap.clear();
        EnumLayoutManager enumLayoutManager = soundbarActivity.mEnumLayoutManager;
        enumLayoutManager.values.clear();
        enumLayoutManager.stringGetterMap.clear();
        // The dialog is dismissed only when the activity is not finishing and the dialog exists
        // and is showing. The field is then set to null, so later checks see no dialog.
        if (!soundbarActivity.isFinishing() && soundbarActivity.mActivityDialog != null && soundbarActivity.mActivityDialog.isShowing()) {
            soundbarActivity.mActivityDialog.dismiss();
            soundbarActivity.mActivityDialog = null;
        }
        soundbarActivity.onSettingsDataFetched(linkedHashMap);
        // The getter refills the values now; the rows it gives are rebuilt by the posted refresh.
        soundbarActivity.mLayoutGetter.get();
    }
}
