// Stand-in for com.fireos.sdk.ftve.settings.model.BooleanSettingData (the platform settings framework SDK, absent
// here): an on/off setting with its value and the texts for both states.
package com.fireos.sdk.ftve.settings.model;

public class BooleanSettingData extends SettingData {
    private final boolean mValue;
    private final String mOnString;
    private final String mOffString;

    private BooleanSettingData(Builder builder) {
        super(builder);
        mValue = builder.mValue;
        mOnString = builder.mOnString;
        mOffString = builder.mOffString;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean getValue() {
        return mValue;
    }

    public String getOnString() {
        return mOnString;
    }

    public String getOffString() {
        return mOffString;
    }

    public static class Builder extends SettingData.Builder {
        private boolean mValue;
        private String mOnString;
        private String mOffString;

        public Builder withValue(boolean value) {
            mValue = value;
            return this;
        }

        public Builder withOnString(String onString) {
            mOnString = onString;
            return this;
        }

        public Builder withOffString(String offString) {
            mOffString = offString;
            return this;
        }

        @Override
        public BooleanSettingData build() {
            return new BooleanSettingData(this);
        }
    }
}
