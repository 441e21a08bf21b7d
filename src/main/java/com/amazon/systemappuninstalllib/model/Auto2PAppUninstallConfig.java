/*
 * Pairs a feature-support flag with the per-app AppConfig entries. Lombok generates the getters,
 * toString and both constructors.
 */
package com.amazon.systemappuninstalllib.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public final class Auto2PAppUninstallConfig {
    public boolean isFeatureSupported;
    public List<AppConfig> appConfigList;
}
