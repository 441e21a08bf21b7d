/*
 * Immutable job scheduling options built with Lombok; unset builder fields default to network type
 * 0, not persisted, and 1 ms minimum latency.
 */
package com.amazon.tv.settings.v2.job;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
@Builder
public final class JobParams {
    @Builder.Default
    public final int networkType = 0;
    @Builder.Default
    public final boolean isPersisted = false;
    @Builder.Default
    public final long minLatencyInMillis = 1;
}
