/*
 * Sets up a grid view on top of BaseGridView. The constructor fixes the shared GridLayoutManager
 * to vertical orientation, then reads styled attributes for a column width, a column count and a
 * default header height. The first and last fully visible adapter positions come from
 * findOneVisibleChild, which scans the layout manager's children. Collapse, collapsible and
 * partial-visibility settings go to the current LayoutTransform, and only when it is non-null or
 * of the matching type; otherwise they have no effect. Column settings are written into the layout
 * manager and followed by a layout request.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.identity.auth.device.VerticalGridViewStyleable;
import com.amazon.tv.leanback.scrolling.CollapsibleTransform;
import com.amazon.tv.leanback.scrolling.GridState;
import com.amazon.tv.leanback.scrolling.IPartialItemVisibility;
import com.amazon.tv.leanback.scrolling.LayoutTransform;
import com.amazon.tv.settings.v2.R;

public class VerticalGridView extends BaseGridView implements IPartialItemVisibility {

    /**
     * Filled from rowHeaderHeightPixels in the constructor; setHeaderPixelSize falls back to it
     * when passed -1.
     */
    public int mDefaultHeaderHeightPixels = 0;

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        initBaseGridViewAttributes(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, VerticalGridViewStyleable.lbVerticalGridView);
        setColumnWidth(mTypedArray);
        // Defaults to one column when styleable index 1 is absent; a negative value throws from
        // setNumColumns.
        setNumColumns(mTypedArray.getInt(1, 1));
        mTypedArray.recycle();
        TypedArray headerArray = context.obtainStyledAttributes(attrs, new int[] {R.attr.rowHeaderHeightPixels});
        // Stays 0 when the attributes do not define rowHeaderHeightPixels.
        mDefaultHeaderHeightPixels = headerArray.getDimensionPixelSize(0, 0);
        headerArray.recycle();
    }

    // Walks the children from startIndex towards endIndex and returns the first one lying fully inside the padded area.
    public final View findOneVisibleChild(int startIndex, int endIndex) {
        int step;
        GridLayoutManager gridLayoutManager = this.mLayoutManager;
        OrientationHelper helper = gridLayoutManager.canScrollVertically() ? OrientationHelper.createVerticalHelper(gridLayoutManager) : OrientationHelper.createHorizontalHelper(gridLayoutManager);
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // endIndex is exclusive and the direction follows from the two indices, so (count - 1, -1)
        // scans backwards. Equal indices skip the loop and yield null.
        if (endIndex > startIndex) {
            step = 1;
        } else {
            step = -1;
        }
        int i = startIndex;
        View child;
        while (i != endIndex) {
            child = gridLayoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // A child must lie within [start, end] on both sides: with start 0 and end 1000, a
            // child spanning 950..1050 overlaps but is rejected.
            if (childStart < end && childEnd > start) {
                if (childStart >= start && childEnd <= end) {
                    return child;
                }
            }
            i += step;
        }
        return null;
    }

    public int getFirstCompletelyVisibleItemPosition() {
        // Gives -1 when no child fits fully, including when there are no children.
        View child = findOneVisibleChild(0, mLayoutManager.getChildCount());
        return child == null ? -1 : getChildAdapterPosition(child);
    }

    public int getLastCompletelyVisibleItemPosition() {
        // Scans back from the last child; with zero children both indices are -1, so the result is
        // -1.
        View child = findOneVisibleChild(mLayoutManager.getChildCount() - 1, -1);
        return child != null ? getChildAdapterPosition(child) : -1;
    }

    public void setCanScrollHorizontally(boolean canScroll) {
        mLayoutManager.mCanScrollHorizontally = canScroll;
    }

    public void setCanScrollVertically(boolean canScroll) {
    }

    public void setCollapsed(boolean collapsed) {
        if (getLayoutTransform() != null) {
            getLayoutTransform().handleEvent(collapsed ? "VerticalGridViewCollapse" : "VerticalGridViewExpand");
        }
    }

    public void setCollapsible(boolean collapsible) {
        LayoutTransform lt = getLayoutTransform();
        if (lt instanceof CollapsibleTransform) {
            ((CollapsibleTransform) lt).mLayoutState.mCollapsible = collapsible;
        }
    }

    public void setColumnWidth(TypedArray a) {
        if (a.peekValue(0) != null) {
            // Applied only when styleable index 0 holds a value, so the layout manager keeps its
            // current size otherwise.
            setColumnWidth(a.getLayoutDimension(0, 0));
        }
    }

    public void setColumnWidth(int width) {
        // The width goes to the layout manager's setRowHeight, and a layout pass is requested so
        // it takes effect.
        mLayoutManager.setRowHeight(width);
        requestLayout();
    }

    public void setHeaderPixelSize(int height) {
        if (height == -1) {
            height = mDefaultHeaderHeightPixels;
        }
        // The height is negated: a header height of 48 gives an item alignment offset of -48.
        setItemAlignmentOffset(-height);
    }

    public void setNumColumns(int numColumns) {
        GridLayoutManager gridLayoutManager = this.mLayoutManager;
        // Zero is accepted; a negative count throws IllegalArgumentException before any layout
        // request.
        if (numColumns >= 0) {
            gridLayoutManager.mNumRowsRequested = numColumns;
            requestLayout();
            return;
        }
        gridLayoutManager.getClass();
        throw new IllegalArgumentException();
    }

    @Override // com.amazon.tv.leanback.scrolling.IPartialItemVisibility
    public void setShowPartiallyVisibleItems(boolean show) {
        LayoutTransform lt = getLayoutTransform();
        if (lt instanceof IPartialItemVisibility) {
            ((IPartialItemVisibility) lt).setShowPartiallyVisibleItems(show);
        }
    }

    @Override // com.amazon.tv.leanback.scrolling.IPartialItemVisibility
    public final boolean showPartiallyVisibleItems() {
        LayoutTransform lt = getLayoutTransform();
        if (lt instanceof IPartialItemVisibility) {
            return ((IPartialItemVisibility) lt).showPartiallyVisibleItems();
        }
        // False when there is no transform or it does not implement partial visibility.
        return false;
    }
}
