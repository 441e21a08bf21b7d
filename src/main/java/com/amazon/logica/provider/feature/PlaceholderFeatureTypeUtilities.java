/*
 * Provides one shared Feature that stands for a feature that failed to load.
 */
package com.amazon.logica.provider.feature;

import com.amazon.logica.Feature;

import java.util.Collections;

import lombok.experimental.UtilityClass;

@UtilityClass
public class PlaceholderFeatureTypeUtilities {
    /**
     * The filesystem provider caches this instance and tests it with ==, so only this exact object
     * reads as a failure.
     */
    public static final Feature FAILED_TO_LOAD_FEATURE = new Feature(PlaceholderFeatureType.FAILED_TO_LOAD, Collections.emptyList(), Boolean.FALSE, null);
}
