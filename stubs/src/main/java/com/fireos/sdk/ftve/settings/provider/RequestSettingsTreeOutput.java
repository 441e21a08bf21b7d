// Stand-in for com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeOutput (the platform settings framework
// SDK, absent here): a provider's settings trees (JSON documents).
package com.fireos.sdk.ftve.settings.provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestSettingsTreeOutput {
    private final List<String> mSettingsTrees;

    private RequestSettingsTreeOutput(List<String> trees) {
        mSettingsTrees = Collections.unmodifiableList(trees);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getSettingsTrees() {
        return mSettingsTrees;
    }

    public static class Builder {
        private final List<String> mTrees = new ArrayList<>();

        public Builder addSettingsTree(String tree) {
            mTrees.add(tree);
            return this;
        }

        public RequestSettingsTreeOutput build() {
            return new RequestSettingsTreeOutput(mTrees);
        }
    }
}
