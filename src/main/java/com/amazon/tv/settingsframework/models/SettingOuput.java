/*
 * Holds one setting's output together with a read status, made through a builder whose setters
 * each store one field and return the builder for chaining. Only build() checks anything: it
 * requires a setting id, then passes the collected fields to the constructor.
 */
package com.amazon.tv.settingsframework.models;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.Visibility;

import java.util.Objects;

/**
 * The SDK's spelling of {@link SettingOutput} (as in {@code mSettingOuputList}), with the builder
 * providers use to make one.
 */
public class SettingOuput extends SettingOutput {

    /**
     * Status stays in SettingOutput; the other four values go on up to GetSettingOutput.
     */
    public SettingOuput(String settingId, String value, Visibility visibility, Widget widget, Status status) {
        super(settingId, value, visibility, widget, status);
    }

    /**
     * Builder for {@link SettingOuput}; fields left unset are null.
     */
    public static final class Builder {
        /**
         * The setting id is the only field build() requires; the rest may stay null.
         */
        public String mSettingId;
        public String mValue;
        public Status mStatus;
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

        public Builder setStatus(Status status) {
            this.mStatus = status;
            return this;
        }

        public Builder setVisibility(Visibility visibility) {
            this.mVisibility = visibility;
            return this;
        }

        public Builder setWidget(Widget widget) {
            this.mWidget = widget;
            return this;
        }

        @FireOsSdk
        public SettingOuput build() {
            // A missing id throws NullPointerException here, so no output without an id is ever
            // created.
            Objects.requireNonNull(mSettingId, "SettingId cannot be null");
            // Arguments follow the constructor's order (visibility, widget, then status), not the
            // order of the fields above.
            return new SettingOuput(mSettingId, mValue, mVisibility, mWidget, mStatus);
        }
    }
}
