/*
 * Collects the top-level settings card hints for search: display, live TV, notification center and
 * Alexa. Each card except notification center depends on a device or account check, and each card
 * deep-links straight to its screen. The whole build runs inside a try/catch, so an exception from
 * any check is logged and the hints gathered up to that point are still returned.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.UserLocationManager;

import java.util.ArrayList;

public class SettingsCardsSearchHintProvider extends SettingsSearchProvider {
    public static final String TAG = Utils.getSafeTag("SettingsCardsSearchHintProvider");
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();
    public final DeviceInfo mDeviceInfo = DeviceInfo.getInstance();
    /**
     * Depends on mContext being assigned first. Field initialisers run in textual order, so moving
     * this line above mContext would pass null to getSystemConfig.
     */
    public final SystemConfig mSystemConfig = DeviceConfig.getSystemConfig(this.mContext);

    @Override
    public final ArrayList getSettingsSearchTree() {
        ArrayList<SearchHint> hints = new ArrayList<>();
        try {
            // The display card is indexed only on devices that DeviceInfo reports as soundbars.
            boolean isAudioSystemDevice = this.mDeviceInfo.isSoundBar();
            Context context = this.mContext;
            if (isAudioSystemDevice) {
                hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("display_card").title(R.string.display_card).deepLinkAction("android.settings.DISPLAY_SETTINGS").build());
            }
            if (Utils.shouldShowLiveTVCard(getApplicationContext(), this.mSystemConfig)) {
                hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("live_card").title(R.string.live_card).deepLinkAction("com.amazon.tv.livetv.action.LIVE_SETTINGS").build());
            }
            hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("notification_center_card").title(R.string.notification_center_card).deepLinkAction("com.amazon.tv.action.NOTIFICATION_CENTER").build());
            // Both conditions must hold, and the Alexa marketplace check runs only for registered
            // devices because && short-circuits.
            if (Utils.isDeviceRegistered(getApplication()) && Utils.isAlexaSupported(getApplicationContext(), UserLocationManager.getPreferredMarketplace())) {
                hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("alexa_card").title(R.string.alexa_card).deepLinkAction("amazon.intent.action.ALEXA_SETTING").build());
            }
            return hints;
        } catch (Exception exception) {
            Log.e(TAG, "Could not add card hints", exception);
            return hints;
        }
    }
}
