package com.amazon.tv.settingsframework.models;

import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.Visibility;

/**
 * Output for one setting of a get request, with whether the provider could read it. It travels
 * as a {@link GetSettingOutput}; the status stays on the provider's side.
 */
public class SettingOutput extends GetSettingOutput {

    public final Status mStatus;

    public SettingOutput(String settingId, String value, Visibility visibility, Widget widget, Status status) {
        super(settingId, value, visibility, widget);
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
