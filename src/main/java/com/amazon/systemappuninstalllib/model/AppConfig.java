/*
 * Holds one app's package name and its lists of supported PFM and COR values. Lombok generates the
 * getters, toString and both constructors.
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
public final class AppConfig {
    public String packageName;
    public List<String> supportedPFMs;
    public List<String> supportedCORs;
}
