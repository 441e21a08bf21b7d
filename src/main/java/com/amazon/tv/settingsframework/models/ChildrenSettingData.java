package com.amazon.tv.settingsframework.models;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.Visibility;

import java.util.Objects;

/**
 * One child setting of a parent, listed in a {@link ChildrenSettingOutput}; it travels as a
 * {@link GetSettingOutput}.
 */
public class ChildrenSettingData extends GetSettingOutput {

    public ChildrenSettingData(String settingId, String value, Visibility visibility, Widget widget) {
        super(settingId, value, visibility, widget);
    }

    /**
     * Builder for {@link ChildrenSettingData}; fields left unset are null.
     */
    public static final class Builder {
        public String mSettingId;
        public String mValue;
        public Visibility mVisibility;
        public Widget mWidget;

        public Builder setSettingId(String settingId) {
            this.mSettingId = settingId;
            return this;
        }

        public Builder setValue(String value) {
            this.mValue = value;
            return this;
        }

        @FireOsSdk
        public ChildrenSettingData build() {
            Objects.requireNonNull(mSettingId, "SettingId cannot be null");
            return new ChildrenSettingData(mSettingId, mValue, mVisibility, mWidget);
        }
    }
}
