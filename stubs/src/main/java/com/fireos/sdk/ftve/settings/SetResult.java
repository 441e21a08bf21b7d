// Stand-in for com.fireos.sdk.ftve.settings.SetResult (the platform settings framework SDK, absent here): the
// outcome of one action (0 success, other codes failure).
package com.fireos.sdk.ftve.settings;

public class SetResult {
    private final String mSettingId;
    private final int mResult;

    private SetResult(String settingId, int result) {
        mSettingId = settingId;
        mResult = result;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSettingId() {
        return mSettingId;
    }

    public int getResult() {
        return mResult;
    }

    public static class Builder {
        private String mSettingId;
        private int mResult;

        public Builder withSettingId(String settingId) {
            mSettingId = settingId;
            return this;
        }

        public Builder withResult(int result) {
            mResult = result;
            return this;
        }

        public SetResult build() {
            return new SetResult(mSettingId, mResult);
        }
    }
}
