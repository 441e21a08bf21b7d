/*
 * Records an overlay installation's target locale, state, reason and last update time. The
 * SerializedName keys fix the JSON names, so renaming a field keeps the stored form. Lombok
 * generates accessors, equals, constructors and a builder.
 */
package com.amazon.storage.rro.client.models;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InstallationInfo {
    @SerializedName("targetLocale")
    private Locale targetLocale;

    @SerializedName("installationState")
    private InstallationState installationState;

    @SerializedName("installReason")
    private InstallReason installReason;

    @SerializedName("updateTimeMs")
    private long updateTimeMs;

    public enum InstallationState {
        IN_PROGRESS,
        NOT_STARTED,
        SUCCESS,
        FAILED
    }

    /**
     * A no-args instance is invalid, and the reason and time are not checked.
     */
    public final boolean isValid() {
        return targetLocale != null && installationState != null;
    }
}
