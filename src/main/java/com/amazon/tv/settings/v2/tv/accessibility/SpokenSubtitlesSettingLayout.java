/*
 * Describes a one-switch layout for the spoken subtitles setting, whose on state comes live from
 * the handler for that key (a stored 1 is on, anything else off). The layout getter builds the
 * switch with a title, a details pane and the fixed node id, with the builder's event flag turned
 * on. Nothing here handles selection or writes the setting.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class SpokenSubtitlesSettingLayout {
    private static final String TAG = Utils.getSafeTag("SpokenSubtitlesSettingLayout");
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final int mLayoutNodeId;
    public final SettingHandler<Integer> mSettingHandler;
    public final Layout.BooleanGetter mSpokenSubtitlesBooleanGetter = new Layout. BooleanGetter() {
        @Override
        public boolean get() {
            // Evaluated on every call, so the switch shows the handler's current value each time
            // the view asks.
            return mSettingHandler.getSetting(mContext) == 1;
        }
    };

    public SpokenSubtitlesSettingLayout(Context context, DeviceInfo deviceInfo) {
        this.mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.SPOKEN_SUBTITLES);
        // Stored as passed, unlike the sibling options, which keep only the application context.
        this.mContext = context;
        this.mDeviceInfo = deviceInfo;
        // Fixed node id, passed to the switch builder in the layout getter.
        this.mLayoutNodeId = 6;
    }

    private final Layout.LayoutGetter mLayoutGetter =new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Layout res = new Layout();
            final Resources actContext = mContext.getResources();
            final Layout.Switch.Builder spokenSubtitleBooleanSwitchBuilder =
                    new Layout.Switch.Builder(mLayoutNodeId, actContext, "spoken_subtitles_key")
                            .title(R.string.title_spoken_subtitles_setting)
                            .switchState(mSpokenSubtitlesBooleanGetter);
            spokenSubtitleBooleanSwitchBuilder.detailsPane(R.string.details_spoken_subtitles_setting)
                    .enableCevicheEvents(true);
            final Layout.Switch spokenSubtitleSwitch = spokenSubtitleBooleanSwitchBuilder.mSwitch;
            res.add(spokenSubtitleSwitch);
            return res;
        }
    };
}
