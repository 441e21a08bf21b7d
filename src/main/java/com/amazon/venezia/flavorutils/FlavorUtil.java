package com.amazon.venezia.flavorutils;

import amazon.speech.simclient.event.UnboxedEnums;

public final class FlavorUtil {
    public static final boolean IS_TOUCH_SUPPORTED;

    static {
        final boolean result = true;
        // Falls back to FTV when the flavor name can't be resolved
        int flavor = 1;
        try {
            // The name is a fixed literal, so this resolves to 2 (LAGUNA) and the catch only
            // matters if the literal changes.
            flavor = FlavorHelpers.valueOf("laguna".toUpperCase());
        }
        catch (Exception ex) {
        }
        // Flavor values: 1 FTV, 2 LAGUNA, 3 HOYA, 4 AOSP
        UnboxedEnums.equals(flavor, 1);
        final boolean isLaguna = UnboxedEnums.equals(flavor, 2);
        final boolean isHoya = UnboxedEnums.equals(flavor, 3);
        UnboxedEnums.equals(flavor, 4);
        // Touch is reported as supported only for LAGUNA or HOYA; FTV and AOSP give false.
        IS_TOUCH_SUPPORTED = !isLaguna && !isHoya ? false : result;
    }
}
