/*
 * Holds the context, the fixed node id 601 and the boolean VOLUME_LEVELER handler shared by the
 * volume leveler row's layout getter, state getter and details provider. Each helper is created in
 * a field initializer with a reference back to this object, and reads those fields only when
 * called, after the constructor has assigned them. changeSetting sends the negated switch state to
 * the handler asynchronously.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

public final class VolumeLevelerSettingLayout {
    public static final String TAG = Utils.getSafeTag("VolumeLevelerSettingLayout");

    public final Context mContext;
    public final int mLayoutNodeId;
    public final SettingHandler<Boolean> mSettingHandler;
    public final VolumeLevelerLayoutGetter mLayoutGetter = new VolumeLevelerLayoutGetter(this);
    public final VolumeLevelerBooleanGetter mVolumeLevelerBooleanGetter = new VolumeLevelerBooleanGetter(this);
    public final VolumeLevelerDetailsProvider mVolumeLevelerDetailsProvider =
            new VolumeLevelerDetailsProvider(this);

    public VolumeLevelerSettingLayout(final Context context) {
        this.mContext = context;
        this.mLayoutNodeId = 601;
        this.mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.VOLUME_LEVELER);
    }

    /** Writes the opposite of the switch's current state; the callback refreshes the row. */
    public final void changeSetting(final Layout.Switch aSwitch, final UpdateMode updateMode) {
        // A new callback is made for each change, so it holds the exact switch that was toggled
        // for the metric record.
        mSettingHandler.updateSettingAsync(mContext, !aSwitch.getSwitchState(), updateMode,
                new VolumeLevelerUpdateCallback(this, aSwitch));
    }
}
