// Stand-in for com.fireos.sdk.ftve.settings.GetSettingDataOutput (the platform settings framework SDK, absent
// here): a provider's answer: the data of the settings asked for.
package com.fireos.sdk.ftve.settings;

import com.fireos.sdk.ftve.settings.model.SettingData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetSettingDataOutput {
    private final List<SettingData> mSettingData;

    private GetSettingDataOutput(List<SettingData> settingData) {
        mSettingData = Collections.unmodifiableList(settingData);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SettingData> getSettingData() {
        return mSettingData;
    }

    public static class Builder {
        private final List<SettingData> mSettingData = new ArrayList<>();

        public Builder addSettingData(List<? extends SettingData> settingData) {
            mSettingData.addAll(settingData);
            return this;
        }

        public GetSettingDataOutput build() {
            return new GetSettingDataOutput(mSettingData);
        }
    }
}
