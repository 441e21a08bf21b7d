/*
 * Adapts presenter view holders for a RecyclerView: each RecyclerView holder keeps the presenter's
 * holder it was built around, plus its own map of facets looked up by exact class.
 */
package com.amazon.tv.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Bridges presenters to a RecyclerView: each RecyclerView holder wraps a presenter's holder.
 */
public abstract class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder implements FacetProvider {
        /** The presenter's holder this holder wraps. */
        public final Presenter.ViewHolder mHolder;
        /**
         * Separate from the wrapped presenter holder's facets; getFacet looks only here, and a
         * class never set returns null.
         */
        final HashMap<Class<?>, Object> mFacets = new HashMap<>();

        public ViewHolder(View view, Presenter.ViewHolder holder) {
            super(view);
            mHolder = holder;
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
