/*
 * Carries the cycle start date and data limit as strings, built through Lombok's builder.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public final class DataAlertInfo {
    public final String cycleStartDate;

    public final String dataLimitValue;
}
