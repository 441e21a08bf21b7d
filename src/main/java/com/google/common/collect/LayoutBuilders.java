package com.google.common.collect;

/** Shrinker-merged helpers of this app (not part of guava): a settings header builder and names of unboxed enum values. */
public final class LayoutBuilders {
    private LayoutBuilders() {
    }

    /** A header builder with its title and details pane text set. */
    public static com.amazon.tv.settingslib.Layout.Header.Builder headerBuilder(final int nodeId, final android.content.res.Resources res,
            final String metricName, final int titleRes, final int detailsRes) {
        return new com.amazon.tv.settingslib.Layout.Header.Builder(nodeId, res, metricName, titleRes, detailsRes);
    }

    /** The name of an unboxed audio-pairing discovery stage (1 SEARCH .. 8 SEARCH_FAILED_FINAL). */
    public static String discoveryStageName(final int stage) {
        switch (stage) {
            case 1: return "SEARCH";
            case 2: return "RETRY_ONE";
            case 3: return "SEARCH_TWO";
            case 4: return "RETRY_TWO";
            case 5: return "SEARCH_THREE";
            case 6: return "RETRY_THREE";
            case 7: return "SEARCH_FOUR";
            case 8: return "SEARCH_FAILED_FINAL";
            default: return "null";
        }
    }

    /**
     * The feature name the personalization service keys its state by, for an unboxed content
     * personalization feature (1 CONTENT_PERSONALIZATION); a null feature (0) throws.
     */
    public static String personalizationFeatureName(final int feature) {
        if (feature == 1) {
            return "CONTENT_PERSONALIZATION";
        }
        throw new NullPointerException("no content personalization feature " + feature);
    }
}
