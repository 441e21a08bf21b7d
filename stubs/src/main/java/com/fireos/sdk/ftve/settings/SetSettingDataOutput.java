// Stand-in for com.fireos.sdk.ftve.settings.SetSettingDataOutput (the platform settings framework SDK, absent
// here): a provider's answer to actions: one result per action.
package com.fireos.sdk.ftve.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetSettingDataOutput {
    private final List<SetResult> mSetResults;

    private SetSettingDataOutput(List<SetResult> setResults) {
        mSetResults = Collections.unmodifiableList(setResults);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SetResult> getSetResults() {
        return mSetResults;
    }

    public static class Builder {
        private final List<SetResult> mSetResults = new ArrayList<>();

        public Builder addSetResults(List<SetResult> setResults) {
            mSetResults.addAll(setResults);
            return this;
        }

        public SetSettingDataOutput build() {
            return new SetSettingDataOutput(mSetResults);
        }
    }
}
