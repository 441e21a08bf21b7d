package com.amazon.tv.leanback.widget;

import android.view.View;

import java.util.HashMap;

/**
 * Makes and binds the views of one kind of item.
 */
public abstract class Presenter {

    /** The view of one item, with its facets. */
    public static class ViewHolder implements FacetProvider {
        public final View view;
        final HashMap<Class<?>, Object> mFacets = new HashMap<>();

        public ViewHolder(View view) {
            this.view = view;
        }

        public final void setFacet(Class<?> facetClass, Object facet) {
            mFacets.put(facetClass, facet);
        }

        @Override
        public final Object getFacet(Class<?> facetClass) {
            return mFacets.get(facetClass);
        }
    }
}
