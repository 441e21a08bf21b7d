/*
 * Reserves space for a single header and draws it above a RecyclerView. getItemOffsets insets
 * adapter position 0 by the header's height. onDrawOver paints the header over the first visible
 * child and over the child at position 0. getHeader builds the header only once: it inflates it,
 * sets its title from the row's parent node, measures it and lays it out. It then caches the
 * holder and hands it to the adapter, so offsets and drawing both use the same measured view.
 */
package com.amazon.tv.settingslib.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutAdapter;

import java.util.HashMap;

/**
 * A simple sticky header recyclerView item decoration.
 */

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stored as the interface type, but getHeader casts it to SettingsLayoutAdapter, which is the
     * only type the constructor accepts.
     */
    public final StickyHeaderAdapter mAdapter;
    /**
     * Only key 0 is ever used and no entry is removed, so the header's title and size come from
     * the first call.
     */
    public final HashMap<Long, RecyclerView.ViewHolder> mHeaderCache;

    public StickyHeaderDecoration(SettingsLayoutAdapter adapter) {
        super();
        this.mAdapter = adapter;
        mHeaderCache = new HashMap<>();
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final int adapterPosition = parent.getChildAdapterPosition(child);

            if (adapterPosition == RecyclerView.NO_POSITION) {
                continue;
            }
            // Layout index 0 is the top visible child, so the header is drawn there whatever its
            // adapter position is, which keeps it on screen while scrolling.
            if ((i != 0 && !hasNewHeader(adapterPosition))) {
                continue;
            }

            final RecyclerView.ViewHolder header = getHeader(parent, adapterPosition);
            final View decorView = header.itemView;
            // Saving and restoring the canvas keeps the translation from leaking into later
            // drawing.
            c.save();

            final int left = child.getLeft();
            // On layout index 0, getHeaderTop clamps the top to zero: a child at y 40 under a
            // header 60 tall gives -20, which becomes 0, so the header stays pinned. Any other
            // child gets its header directly above it, so y 200 gives 140.
            final int top = getHeaderTop(parent, child, decorView, adapterPosition, i);
            c.translate(left, top);

            decorView.setTranslationX(left);
            decorView.setTranslationY(top);
            decorView.draw(c);
            c.restore();
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int pos = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        // Only position 0 gets a top inset. The header has already been laid out at its measured
        // size, so its height is known here.
        if (pos != RecyclerView.NO_POSITION && (hasNewHeader(pos) || isHeader(pos))) {
            final View header = getHeader(parent, pos).itemView;
            headerHeight = header.getHeight();
        }

        // Only the top edge is inset; the other sides stay 0.
        outRect.set(0, headerHeight, 0, 0);
    }

    /**
     * Determines if an item in the list should have a header. All items share one header,
     * so only the first item gets it.
     *
     * @param position The item for which we are checking if it has a new header.
     * @return true, if item is the first item in the list.
     */
    private boolean hasNewHeader(int position) {
        return position == 0;
    }

    private boolean isHeader(int itemPosition) {
        return itemPosition == 0;
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos,
            int layoutPos) {
        int childCount = parent.getChildCount();
        if (layoutPos == 0) {
            int top = (int) child.getY() - header.getHeight();
            for (int i = 1; i < childCount; ++i) {
                final View tmpChild = parent.getChildAt(i);
                final int tmpAdapterPosition = parent.getChildAdapterPosition(tmpChild);
                if (tmpAdapterPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
            }
            return Math.max(0, top);
        } else {
            return (int) child.getY() - header.getHeight();
        }
    }

    /**
     * The position argument is only read when the cache is empty, to choose the row whose parent
     * node supplies the title.
     */
    public final RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        // all items share a single header, cached under one key
        final Long key = 0L;

        if (mHeaderCache.containsKey(key)) {
            return mHeaderCache.get(key);
        } else {
            final SettingsLayoutAdapter adapter = (SettingsLayoutAdapter) mAdapter;
            // The header is inflated against the parent without being attached, so it gets layout
            // params for the measure specs below but never becomes a real child.
            final View header = adapter.mInflater.inflate(R.layout.sticky_header, parent, false);
            final SettingsLayoutAdapter.HeaderViewHolder holder =
                    new SettingsLayoutAdapter.HeaderViewHolder(header);
            // Gives the adapter the same holder this decoration draws, so the adapter can reach
            // the header view.
            adapter.mHeaderViewHolder = holder;

            final Layout.Header headerNode = adapter.mLayoutRows.get(position).mNode.mParent;
            String headerTitle;
            // A title from the header's appearance wins, and getTitle is used when that title is
            // null.
            if (headerNode instanceof Layout.Header) {
                headerTitle = headerNode.mAppearance.mHeaderTitle;
                if (headerTitle == null) {
                    headerTitle = headerNode.getTitle();
                }
            } else {
                headerTitle = headerNode.getTitle();
            }
            holder.header.setText(headerTitle);

            // The width is exact and the height unspecified, so the header fills the width and
            // takes its content height. A parent 1000 wide with 20 of padding on each side and a
            // MATCH_PARENT header measures 960 wide.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
                    View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);

            // The header is laid out at the origin, and onDrawOver moves it into place by
            // translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            mHeaderCache.put(key, holder);
            return holder;
        }
    }
}
