/*
 * Holds the context and device info for a layout getter that links out to the power LED screen;
 * Lombok's constructor takes those two arguments only.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class PowerLedSettingIngressLayout {

    private static final String TAG = Utils.getSafeTag("PowerLedSettingIngressLayout");

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;

    public final PowerLedSettingIngressLayoutGetter mLayoutGetter = new PowerLedSettingIngressLayoutGetter(this);
}
