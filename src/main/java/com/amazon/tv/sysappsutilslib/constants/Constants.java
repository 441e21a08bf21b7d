package com.amazon.tv.sysappsutilslib.constants;

/**
 * Shared set of constants.
 */
public final class Constants {
    /**
     * Default recommendation ranking number.
     */
    public static final Integer DEFAULT_RECOMMENDED_RANK = 100;

}
