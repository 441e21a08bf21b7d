package com.amazon.tv.leanback.widget;

/**
 * Gives extra behaviour objects (facets) of a view holder by their class.
 */
public interface FacetProvider {
    Object getFacet(Class<?> facetClass);
}
