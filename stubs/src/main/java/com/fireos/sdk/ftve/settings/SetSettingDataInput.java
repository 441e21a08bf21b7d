// Stand-in for com.fireos.sdk.ftve.settings.SetSettingDataInput (the platform settings framework SDK, absent
// here): the user's actions on a provider's settings, by setting id.
package com.fireos.sdk.ftve.settings;

import com.fireos.sdk.ftve.settings.model.Action;
import java.util.LinkedHashMap;
import java.util.Map;

public class SetSettingDataInput {
    private final Map<String, Action> mActions;

    public SetSettingDataInput(Map<String, Action> actions) {
        mActions = new LinkedHashMap<>(actions);
    }

    public Map<String, Action> getActions() {
        return mActions;
    }
}
