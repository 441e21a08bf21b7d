/*
 * Carries everything needed to restore one setting: its key, every saved dimension value for it,
 * and the update mode to apply it with. It is built through RestoreSettingInfoBuilder, whose build
 * passes its public fields straight to a constructor that rejects nulls.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

@Getter
public final class RestoreSettingInfo {
    @NonNull
    final SettingKey settingKey;
    @NonNull
    final List<DimensionSettingValue> dimensionSettingValues;
    @NonNull
    final UpdateMode updateMode;

    @SuppressFBWarnings(justification = "generated code")
    RestoreSettingInfo(@NonNull final SettingKey settingKey, @NonNull final List<DimensionSettingValue> dimensionSettingValues,
            @NonNull final UpdateMode updateMode) {
        // The checks run in declaration order, so when several arguments are null the exception
        // names the first one, e.g. settingKey before updateMode.
        if (settingKey == null) {
            throw new NullPointerException("settingKey");
        } else if (dimensionSettingValues == null) {
            throw new NullPointerException("dimensionSettingValues");
        } else if (updateMode == null) {
            throw new NullPointerException("updateMode");
        }
        this.settingKey = settingKey;
        // The list is stored as given, not copied, so later changes to the caller's list show up
        // here.
        this.dimensionSettingValues = dimensionSettingValues;
        this.updateMode = updateMode;
    }

    @SuppressFBWarnings(justification = "generated code")
    public static RestoreSettingInfoBuilder builder() {
        return new RestoreSettingInfoBuilder();
    }

    public static final class RestoreSettingInfoBuilder {
        @SuppressFBWarnings
        public SettingKey settingKey;
        @SuppressFBWarnings
        public List<DimensionSettingValue> dimensionSettingValues;
        @SuppressFBWarnings
        public UpdateMode updateMode;

        @SuppressFBWarnings(justification = "generated code")
        public RestoreSettingInfoBuilder() {
        }

        @SuppressFBWarnings(justification = "generated code")
        public final RestoreSettingInfoBuilder settingKey(final SettingKey settingKey) {
            this.settingKey = settingKey;
            return this;
        }

        public final RestoreSettingInfoBuilder dimensionSettingValues(final List<DimensionSettingValue> dimensionSettingValues) {
            this.dimensionSettingValues = dimensionSettingValues;
            return this;
        }

        public final RestoreSettingInfoBuilder updateMode(final UpdateMode updateMode) {
            this.updateMode = updateMode;
            return this;
        }

        public final RestoreSettingInfo build() {
            return new RestoreSettingInfo(this.settingKey,
                    this.dimensionSettingValues, this.updateMode);
        }

        @Override
        @SuppressFBWarnings(justification = "generated code")
        public final String toString() {
            // The list is printed through its own toString. DimensionSettingValue has no toString
            // override, so its elements appear as Object's default text.
            return "RestoreSettingInfo.RestoreSettingInfoBuilder(settingKey=" + this.settingKey
                    + ", dimensionSettingValues=" + this.dimensionSettingValues + ", updateMode="
                    + this.updateMode + ")";
        }
    }
}
