package com.amazon.tv.leanback.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amazon.tv.leanback.scrolling.LayoutTransform;

/**
 * Lays out the items of a {@link BaseGridView} in a line, keeps one position selected (the
 * focused item) and scrolls so that the selected item sits at the grid's window alignment: a
 * fixed offset from the start, or a percentage of the grid's size.
 */
public class GridLayoutManager extends LinearLayoutManager {
    final BaseGridView mBaseGridView;
    public boolean mCanScrollHorizontally = true;
    /** Columns asked for by the grid; one line of items is laid out whatever the count. */
    public int mNumRowsRequested = 1;
    /** Size of an item across the scroll direction; 0 lets the item decide. */
    public int mRowSizeSecondaryRequested;
    int mFocusPosition = RecyclerView.NO_POSITION;
    /** Focus the selected item after the next layout. */
    boolean mPendingFocus;
    boolean mPendingSmooth;
    LayoutTransform mLayoutTransform;
    final GridTransformChangeListener mTransformChangeListener = new GridTransformChangeListener(this);

    public GridLayoutManager(BaseGridView gridView) {
        super(gridView.getContext(), OrientationHelper.VERTICAL, false);
        mBaseGridView = gridView;
    }

    public void setRowHeight(int height) {
        mRowSizeSecondaryRequested = height;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mCanScrollHorizontally && super.canScrollHorizontally();
    }

    void setLayoutTransform(LayoutTransform transform) {
        if (mLayoutTransform != null) {
            mLayoutTransform.mChangeListener = null;
        }
        mLayoutTransform = transform;
        if (transform != null) {
            transform.mChangeListener = mTransformChangeListener;
            transform.init();
        }
        applytransformsAndDispatchVisibleItemsChange();
    }

    /** Where the selected item's start edge should be, in pixels from the grid's start. */
    int getAlignmentOffset() {
        BaseGridView grid = mBaseGridView;
        int size = getOrientation() == VERTICAL ? getHeight() : getWidth();
        int offset = grid.mWindowAlignmentOffset;
        if (grid.mWindowAlignmentOffsetPercent >= 0) {
            offset += (int) (size * grid.mWindowAlignmentOffsetPercent / 100f);
        }
        return Math.max(0, offset);
    }

    /** Pixels to scroll for the view to reach the alignment offset. */
    int getScrollToAlign(View view) {
        OrientationHelper helper = getOrientation() == VERTICAL
                ? OrientationHelper.createVerticalHelper(this) : OrientationHelper.createHorizontalHelper(this);
        int itemOffset = mBaseGridView.mItemAlignmentOffset;
        if (mBaseGridView.mItemAlignmentOffsetPercent >= 0) {
            itemOffset += (int) (helper.getDecoratedMeasurement(view) * mBaseGridView.mItemAlignmentOffsetPercent / 100f);
        }
        return helper.getDecoratedStart(view) + itemOffset - getAlignmentOffset();
    }

    void scrollToView(View view, boolean smooth) {
        int delta = getScrollToAlign(view);
        if (delta == 0) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        if (smooth) {
            mBaseGridView.smoothScrollBy(vertical ? 0 : delta, vertical ? delta : 0);
        } else {
            mBaseGridView.scrollBy(vertical ? 0 : delta, vertical ? delta : 0);
        }
    }

    /** Selects the position; the grid then focuses it (when it has focus) and scrolls it into alignment. */
    void setSelection(int position, boolean smooth) {
        if (position < 0) {
            return;
        }
        boolean changed = position != mFocusPosition;
        mFocusPosition = position;
        View view = findViewByPosition(position);
        if (view != null && !mBaseGridView.isLayoutRequested()) {
            if (mBaseGridView.hasFocus() && !view.hasFocus()) {
                view.requestFocus();
                if (!smooth) {
                    mBaseGridView.stopScroll();
                }
            }
            scrollToView(view, smooth);
        } else {
            mPendingFocus = true;
            mPendingSmooth = smooth;
            scrollToPositionWithOffset(position, getAlignmentOffset());
        }
        if (changed) {
            dispatchSelected();
        }
        applytransformsAndDispatchVisibleItemsChange();
    }

    int getSelection() {
        return mFocusPosition;
    }

    void dispatchSelected() {
        if (mBaseGridView.mChildViewHolderSelectedListener != null && mFocusPosition >= 0) {
            mBaseGridView.mChildViewHolderSelectedListener.onChildViewHolderSelected(mFocusPosition);
        }
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        int position = getPosition(child);
        if (position != RecyclerView.NO_POSITION) {
            boolean changed = position != mFocusPosition;
            mFocusPosition = position;
            if (!mBaseGridView.isLayoutRequested()) {
                scrollToView(child, true);
            }
            if (changed) {
                dispatchSelected();
            }
            applytransformsAndDispatchVisibleItemsChange();
        }
        // The grid does its own scrolling to the alignment.
        return true;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int count = getItemCount();
        if (count == 0) {
            mFocusPosition = RecyclerView.NO_POSITION;
            return;
        }
        if (mFocusPosition >= count) {
            mFocusPosition = count - 1;
        } else if (mFocusPosition < 0) {
            mFocusPosition = 0;
        }
        final View view = findViewByPosition(mFocusPosition);
        if (view != null) {
            if ((mPendingFocus || mBaseGridView.isFocused() || mBaseGridView.hasFocus()) && !view.hasFocus()
                    && (mBaseGridView.hasFocus() || mBaseGridView.isFocused())) {
                view.requestFocus();
            }
            if (mPendingFocus) {
                mPendingFocus = false;
                final boolean smooth = mPendingSmooth;
                mBaseGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        View v = findViewByPosition(mFocusPosition);
                        if (v != null) {
                            scrollToView(v, smooth);
                        }
                    }
                });
            }
        }
        applytransformsAndDispatchVisibleItemsChange();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        applytransformsAndDispatchVisibleItemsChange();
        return scrolled;
    }

    /** Moves the selection one item forward (+1) or back (-1); false at either end. */
    boolean moveSelection(int step) {
        int target = (mFocusPosition < 0 ? 0 : mFocusPosition) + step;
        if (target < 0 || target >= getItemCount()) {
            return false;
        }
        View view = findViewByPosition(target);
        if (view != null && !view.isFocusable()) {
            // Skip items that cannot take focus, such as dividers.
            int next = target;
            while (view != null && !view.isFocusable()) {
                next += step;
                if (next < 0 || next >= getItemCount()) {
                    return false;
                }
                view = findViewByPosition(next);
            }
            target = next;
        }
        setSelection(target, true);
        return true;
    }

    /** Applies the layout transform to each item on screen, by its distance from the selected one. */
    public void applytransformsAndDispatchVisibleItemsChange() {
        LayoutTransform transform = mLayoutTransform;
        if (transform == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            float distance = mFocusPosition < 0 ? 1f : position - mFocusPosition;
            transform.transformItemView(child, distance, distance, mFocusPosition);
        }
    }
}
