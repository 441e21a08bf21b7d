package com.amazon.ion;

/**
 * Shrinker-merged helper: the name of a weblab cache update policy given as its unboxed enum value
 * (ordinal + 1, 0 = null).
 */
public final class WeblabUpdatePolicyNames {
    private WeblabUpdatePolicyNames() {
    }

    public static String updatePolicyName(final int value) {
        switch (value) {
            case 0:
                return "null";
            case 1:
                return "MANUAL";
            case 2:
                return "ON_FIRST";
            case 3:
                return "AUTO";
            default:
                return String.valueOf(value);
        }
    }
}
