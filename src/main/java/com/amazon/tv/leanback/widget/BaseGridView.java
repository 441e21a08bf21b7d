/*
 * Keeps a single selected position in the GridLayoutManager and routes focus, key and drawing
 * decisions through it. Focus arriving at the grid is passed to the view at the selected position,
 * D-pad presses along the grid's orientation move the selection by one, and the selected child is
 * drawn last. The alignment setters only store values and request a layout, and the layout manager
 * reads them back when it positions the selected item.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.leanback.scrolling.LayoutTransform;

/**
 * A RecyclerView for the remote: one item is selected and focused, the D-pad moves the selection
 * item by item, and the selected item is scrolled to the window alignment (see
 * {@link GridLayoutManager}).
 */
public abstract class BaseGridView extends RecyclerView {
    /** Window alignment: keep the selected item at the alignment offset in every case. */
    public static final int WINDOW_ALIGN_BOTH_EDGE = 0;

    /**
     * Created in the constructor and never replaced; selection, orientation and the layout
     * transform all live here.
     */
    public final GridLayoutManager mLayoutManager;
    /** The grid's children, as the layout sees them. */
    public final ChildHelper mChildHelper = new ChildHelper(this);
    /**
     * Alignment values read by the layout manager; each setter below stores its value and requests
     * a layout so the new value takes effect.
     */
    int mWindowAlignment = WINDOW_ALIGN_BOTH_EDGE;
    int mWindowAlignmentOffset;
    float mWindowAlignmentOffsetPercent = 50f;
    int mItemAlignmentOffset;
    float mItemAlignmentOffsetPercent = 0f;
    int mFocusScrollStrategy;
    OnChildViewHolderSelectedListener mChildViewHolderSelectedListener;

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager = new GridLayoutManager(this);
        setLayoutManager(mLayoutManager);
        // No item animator, so item changes appear without the default animations.
        setItemAnimator(null);
    }

    /** Settings every grid shares: focusable, handing focus to the selected item. */
    public void initBaseGridViewAttributes(Context context, AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // FOCUS_AFTER_DESCENDANTS gives the children, and through onRequestFocusInDescendants the
        // selected one, the first chance at focus before the grid itself.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setHasFixedSize(true);
        // Needed so that getChildDrawingOrder below is consulted at all.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setWindowAlignment(int windowAlignment) {
        mWindowAlignment = windowAlignment;
        requestLayout();
    }

    public void setWindowAlignmentOffset(int offset) {
        mWindowAlignmentOffset = offset;
        requestLayout();
    }

    public int getWindowAlignmentOffset() {
        return mWindowAlignmentOffset;
    }

    /** Percentage of the grid's size added to the offset; -1 turns it off. */
    public void setWindowAlignmentOffsetPercent(float percent) {
        mWindowAlignmentOffsetPercent = percent;
        requestLayout();
    }

    public void setItemAlignmentOffset(int offset) {
        mItemAlignmentOffset = offset;
        requestLayout();
    }

    /** Percentage of the item's size added to the item offset; -1 turns it off. */
    public void setItemAlignmentOffsetPercent(float percent) {
        mItemAlignmentOffsetPercent = percent;
        requestLayout();
    }

    public void setFocusScrollStrategy(int scrollStrategy) {
        // Only stored; unlike the alignment setters it does not request a layout.
        mFocusScrollStrategy = scrollStrategy;
    }

    public void setSelectedPosition(int position) {
        // The false and true flags choose an immediate or a smooth move to the position.
        mLayoutManager.setSelection(position, false);
    }

    public void setSelectedPositionSmooth(int position) {
        mLayoutManager.setSelection(position, true);
    }

    public int getSelectedPosition() {
        return mLayoutManager.getSelection();
    }

    public void setLayoutTransform(LayoutTransform transform) {
        mLayoutManager.setLayoutTransform(transform);
    }

    public LayoutTransform getLayoutTransform() {
        return mLayoutManager.mLayoutTransform;
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mChildViewHolderSelectedListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // A negative selection falls back to position 0. If that view is not laid out, focus
            // stays on the grid.
            View selected = mLayoutManager.findViewByPosition(Math.max(0, getSelectedPosition()));
            if (selected != null) {
                selected.requestFocus();
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = mLayoutManager.findViewByPosition(Math.max(0, getSelectedPosition()));
        // Falls back to the default search when the selected view is absent or refuses focus.
        if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The focused child and the default handling get the key first; the grid moves the
        // selection only for keys they leave unhandled.
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        // Only key down moves the selection, so one press moves one item and the key up is not
        // handled here.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Keys across the orientation return false, e.g. left and right on a vertical grid,
        // leaving them for focus search outside the grid.
        boolean vertical = mLayoutManager.getOrientation() == GridLayoutManager.VERTICAL;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return vertical && mLayoutManager.moveSelection(1);
            case KeyEvent.KEYCODE_DPAD_UP:
                return vertical && mLayoutManager.moveSelection(-1);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return !vertical && mLayoutManager.moveSelection(1);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return !vertical && mLayoutManager.moveSelection(-1);
            default:
                return false;
        }
    }

    /** Draws the selected item last, over its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Example with 5 children and the selected child at index 2: drawing positions 0, 1, 2, 3,
        // 4 map to children 0, 1, 3, 4, 2. The last slot draws the selected child and the
        // positions from it onward shift up by one.
        View selected = mLayoutManager.findViewByPosition(getSelectedPosition());
        int selectedIndex = selected == null ? -1 : indexOfChild(selected);
        if (selectedIndex < 0) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            return selectedIndex;
        }
        return drawingPosition < selectedIndex ? drawingPosition : drawingPosition + 1;
    }

    /** Counts and gets the grid's children. */
    public static final class ChildHelper {
        /**
         * Thin delegate to the grid, so counts and indexes are those of the attached child views.
         */
        final ViewGroup mParent;

        ChildHelper(ViewGroup parent) {
            mParent = parent;
        }

        public int getChildCount() {
            return mParent.getChildCount();
        }

        public View getChildAt(int index) {
            return mParent.getChildAt(index);
        }
    }
}
