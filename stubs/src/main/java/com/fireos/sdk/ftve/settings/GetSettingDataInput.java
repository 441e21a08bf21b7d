// Stand-in for com.fireos.sdk.ftve.settings.GetSettingDataInput (the platform settings framework SDK, absent
// here): the framework asks a provider for these settings.
package com.fireos.sdk.ftve.settings;

import java.util.ArrayList;
import java.util.List;

public class GetSettingDataInput {
    private final List<String> mSettingIds;

    public GetSettingDataInput(List<String> settingIds) {
        mSettingIds = new ArrayList<>(settingIds);
    }

    public List<String> getSettingIds() {
        return mSettingIds;
    }
}
