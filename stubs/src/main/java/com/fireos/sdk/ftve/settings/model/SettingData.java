// Stand-in for com.fireos.sdk.ftve.settings.model.SettingData (the platform settings framework SDK, absent here):
// what a provider tells the framework about one of its settings.
package com.fireos.sdk.ftve.settings.model;

public abstract class SettingData {
    private final String mSettingId;
    private final String mTitle;
    private final String mDescription;
    private final int mVisibility;

    protected SettingData(Builder builder) {
        mSettingId = builder.mSettingId;
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mVisibility = builder.mVisibility;
    }

    public String getSettingId() {
        return mSettingId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** View visibility (0 visible, 4 invisible, 8 gone). */
    public int getVisibility() {
        return mVisibility;
    }

    public abstract static class Builder {
        private String mSettingId;
        private String mTitle;
        private String mDescription;
        private int mVisibility;

        public Builder withSettingId(String settingId) {
            mSettingId = settingId;
            return this;
        }

        public Builder withTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder withDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder withVisibility(int visibility) {
            mVisibility = visibility;
            return this;
        }

        public abstract SettingData build();
    }
}
