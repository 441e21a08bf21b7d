/*
 * Builds the settings layout entry for a single HbbTV on/off switch and supplies its state from
 * the HBBTV setting handler. The constructor must run first, because both getters read mContext
 * and mSettingHandler. The layout getter builds a fresh Layout on every call and wires the switch
 * to the boolean getter, so the shown state is read from the handler each time instead of being
 * cached here.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

class HbbTvSettingPreference {

    static final String TAG = Utils.getSafeTag(HbbTvSettingPreference.class.getSimpleName());

    final Context mContext;
    final SettingHandler<Integer> mSettingHandler;

    final Layout.BooleanGetter mHbbTvBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            // Only a stored value of exactly 1 shows the switch as on; 0 or any other integer
            // shows it as off.
            return (int) mSettingHandler.getSetting(mContext) == 1;
        }
    };

    final Layout.LayoutGetter mHbbtvLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources res = mContext.getResources();
            final Layout layout = new Layout().add(
                    ((Layout.Switch.Builder) new Layout.Switch.Builder(res, 12, "hbbtv_state_key")
                            .title(R.string.hbbtv_title)
                            .switchState(mHbbTvBooleanGetter)
                            .detailsPane(R.string.hbbtv_details))
                            .mSwitch);
            return layout;
        }
    };

    HbbTvSettingPreference(Context context) {
        this.mContext = context.getApplicationContext();
        this.mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.HBBTV);
    }
}
