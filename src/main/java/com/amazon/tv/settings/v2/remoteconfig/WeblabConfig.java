/*
 * Value holder pairing a treatment string with an enabled flag; Lombok generates accessors,
 * builder and constructor.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public final class WeblabConfig {
    public String treatment;
    public boolean isEnabled;
}
