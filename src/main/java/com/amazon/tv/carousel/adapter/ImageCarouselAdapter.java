/*
 * Copies the given items into mList and indexes them in mItemMap, mapping each distinct item to
 * the list of positions where it occurs.
 */
package com.amazon.tv.carousel.adapter;

import com.amazon.tv.carousel.view.ICarouselItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class ImageCarouselAdapter<IdentifierType, DataType, ViewType extends ICarouselItemView> extends CarouselAdapter1D<ViewType> {

    public final class IdentifierData {

        public final ArrayList positions = new ArrayList();
    }

    public final ArrayList mList = new ArrayList();
    public final HashMap mItemMap = new HashMap();

    public ImageCarouselAdapter(final ArrayList items) {

        for (IdentifierData elementAt : (Collection<IdentifierData>) mItemMap.values()) {

            elementAt.positions.clear();
        }

        mList.clear();
        mList.addAll(items);

        // Record every position at which each identifier occurs
        for (int i = 0, size = mList.size(); i < size; ++i) {

            // Items that are equal by equals and hashCode share one IdentifierData, so duplicates
            // collect all their positions; for example, items [a, b, a] give a → [0, 2] and b →
            // [1].
            final IdentifierData itemData = (IdentifierData) mItemMap.get(mList.get(i));
            IdentifierData identifierData = itemData == null ? new IdentifierData() : itemData;
            identifierData.positions.add(i);

            // Putting back an entry that already exists changes nothing, so this only matters for
            // a newly made one.
            mItemMap.put(mList.get(i), identifierData);
        }
    }
}
