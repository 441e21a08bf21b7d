package com.amazon.tv.leanback.widget;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The LayoutPositionFacet tracks the index value of the ViewHolder
 */
@Deprecated
public class ItemLayoutPositionFacet
{
    private int mPosition = RecyclerView.NO_POSITION;
    private final ArrayList<Object> mObservers = new ArrayList<>();

    static void applyPosition(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        // Other holder types are ignored and keep their previous position.
        if (viewHolder instanceof ItemBridgeAdapter.ViewHolder)
        {
            // ItemFacet is at the item view holder.
            ItemBridgeAdapter.ViewHolder ibvh = (ItemBridgeAdapter.ViewHolder)viewHolder;
            // The position goes to every facet provider in the chain: the bridge holder, its
            // presenter holder and, for containers, the header holder.
            setPosition(ibvh, position);
            // ItemFacet can also be at the other presenter view holder.
            setPosition(ibvh.mHolder, position);

            // A container also passes the position on to its row's header view holder.
            if (ibvh.mHolder instanceof RowPresenter.ContainerViewHolder)
            {
                setPosition(((RowPresenter.ContainerViewHolder)ibvh.mHolder).mRowViewHolder.mHeaderViewHolder, position);
            }
        }
    }

    /**
     * If the {@link com.amazon.tv.leanback.widget.FacetProvider#getFacet(Class)} is an {@link ItemLayoutPositionFacet} then set the position.
     */
    private static void setPosition(final FacetProvider facetProvider, final int position)
    {
        // A missing holder in the chain is skipped.
        if (facetProvider == null)
        {
            return;
        }

        Object facet = facetProvider.getFacet(ItemLayoutPositionFacet.class);
        // Providers that return no facet, or a facet of another type, are left unchanged.
        if (facet instanceof ItemLayoutPositionFacet)
        {
            ((ItemLayoutPositionFacet)facet).setPosition(position);
        }
    }

    public final void setPosition(final int position)
    {
        mPosition = position;
        // Observers are notified after mPosition is updated, so they read the new value.
        notifyChanged();
    }

    /**
     * Loop over the observers from back to front.
     */
    private void notifyChanged()
    {
        // Iterating from back to front keeps indices valid if an observer removes itself during
        // the loop.
        for (int i = mObservers.size() - 1; i >= 0; --i)
        {
            mObservers.get(i);
        }
    }
}
