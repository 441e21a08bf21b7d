package com.google.common.collect;

/** Shrinker-merged helpers of this app (not part of guava). */
public final class ImmutableRangeMap$$ExternalSyntheticLambda2 {
    private ImmutableRangeMap$$ExternalSyntheticLambda2() {
    }

    /**
     * The feature name the personalization service keys its state by, for an unboxed content
     * personalization feature (1 CONTENT_PERSONALIZATION); a null feature (0) throws.
     */
    public static String getStr(final int feature) {
        if (feature == 1) {
            return "CONTENT_PERSONALIZATION";
        }
        throw new NullPointerException("no content personalization feature " + feature);
    }
}
