/*
 * Holds a three-valued setting state that adds INAPPLICABLE beside FALSE and TRUE.
 */
package com.amazon.tv.util;

public final class GlobalSettingsUtil {
    public enum SettingValue
    {
        INAPPLICABLE,
        FALSE,
        TRUE
    }
}
