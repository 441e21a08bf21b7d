// Stand-in for com.fireos.sdk.ftve.settings.model.Action (the platform settings framework SDK, absent here): a
// user's action on a provider's setting (the setting and the chosen action).
package com.fireos.sdk.ftve.settings.model;

public class Action {
    private final String mSettingId;
    private final String mActionId;

    public Action(String settingId, String actionId) {
        mSettingId = settingId;
        mActionId = actionId;
    }

    public String getSettingId() {
        return mSettingId;
    }

    public String getActionId() {
        return mActionId;
    }
}
