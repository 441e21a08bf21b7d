/*
 * A fixed-size frame layout for mini details that keeps its own focus flag instead of using
 * framework focus. Its inner ActionHandler forwards clicks to an IMiniDetailsListener and clears
 * that flag. Measuring takes the spec sizes as given, layout does nothing, and layout requests
 * only redraw. Children that PseudoVisibilityUtils reports as not visible are not drawn. The focus
 * flag feeds isFocused() and the accessibility node info.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsProvider;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.carousel.minidetails.MiniDetailsManager;
import com.amazon.tv.input.KeyboardActionHandler;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.PseudoVisibilityUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Default Details View for the MiniDetailsView
 */
public class DynamicMiniDetailsView extends FrameLayoutLTR implements IMiniDetailsView {

    /**
     * MiniDetailsAccessibilityDelegate compares a view tag against this by reference; autoboxed
     * true is the Boolean.TRUE instance.
     */
    public static final Boolean VIEW_FOCUSABLE = true; // For accessibility

    /**
     * Created on the first call to generateDefaultLayoutParams and then shared by all instances of
     * this class.
     */
    public static FrameLayout.LayoutParams sLayoutParams;

    public final ActionHandler mActionHandler;

    // Whether we have focus or not:
    public boolean mIsFocused = false;

    public DynamicMiniDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActionHandler = new ActionHandler();

        new ArrayList<View>();
        new SparseArray<Object>();
        Object filters = DimmingColorFilter.FILTERS;
        new MiniDetailsAccessibilityDelegate();

        Resources resources = getResources();
        resources.getDimensionPixelSize(R.dimen.mini_detail_metadata_height);
        resources.getDimensionPixelSize(
                R.dimen.mini_detail_description_line_height);
        resources.getDimensionPixelSize(
                R.dimen.mini_detail_description_line_descent);

        // onDraw() is implemented:
        setWillNotDraw(false);

        // Needed so that accessibility services query this view and receive the node info built in
        // onInitializeAccessibilityNodeInfo.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Private, and in this class it is called only from ActionHandler.releaseFocus, which always
     * passes false.
     */
    private void setFocusImpl(boolean focus) {
        mIsFocused = focus;
    }

    /**
     * Layout needs no extra work.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) { }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * super is never called, so neither this view nor its ancestors get a layout pass from this
     * call; invalidate() only redraws with the current bounds.
     */
    @Override
    public final void requestLayout() {
        invalidate(); // This view has fixed dimensions, so don't pass the requestLayout() call up the chain
    }

    /**
     * Always returns null, so callers must handle a missing provider.
     */
    public IMiniDetailsProvider getMiniDetailsProvider() {
        return null;
    }

    /**
     * Both sizes come straight from the specs for EXACTLY and AT_MOST alike, so an AT_MOST width
     * of 400 makes the view 400 wide. Children are not measured here.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec
                                .getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec
                                 .getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED mode on either axis, as a scrolling parent can pass, throws instead of
        // picking a size.
        if (modeWidth == MeasureSpec.UNSPECIFIED || modeHeight == MeasureSpec.UNSPECIFIED) {
            throw new InvalidParameterException("MeasureSpec.UNSPECIFIED not supported for mini details");
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Losing window focus clears the custom focus flag. Gaining it leaves the flag unchanged, and
     * super is not called.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) {
            getActionHandler().releaseFocus();
        }
    }

    public void setForceEllipsized(boolean ellipsized) {
        // no-op
    }

    /**
     * The check short-circuits: a child reported as not visible returns false without reaching
     * super.drawChild.
     */
    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return PseudoVisibilityUtils.getViewIsVisible(child) && super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public final ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        return super.invalidateChildInParent(location, dirty);
    }

    /**
     * Replaces any earlier listener. With null, clicks are no longer forwarded, but they still
     * release focus.
     */
    @Override
    public void setListener(IMiniDetailsListener listener) {
        getActionHandler().mActionListener = listener;
    }

    /**
     * Reports the private flag rather than framework focus, so requestFocus() does not change what
     * this returns.
     */
    @Override
    public final boolean isFocused() {
        return mIsFocused;
    }

    /**
     * Adding nothing keeps this view and all its descendants out of focus search; focus is tracked
     * in mIsFocused instead.
     */
    @Override
    public final void addFocusables(ArrayList<View> views, int direction,
            int focusableMode) {
        // deliberately do nothing
    }

    public ActionHandler getActionHandler() {
        return mActionHandler;
    }

    public void setMiniDetailsManager(MiniDetailsManager miniDetailsManager) {
    }

    public MiniDescriptionTextView getDescriptionView() {
        return null;
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    public void setMiniDetailsProvider(IMiniDetailsProvider iMiniDetailsProvider) {
    }

    // Use frame layout for child views
    @Override
    public final FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without their own params all receive this one WRAP_CONTENT object, so
        // changing it for one child changes it for all.
        if (sLayoutParams == null) {
            sLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        return sLayoutParams;
    }

    public String getStyle() {
        throw new NullPointerException();
    }

    /**
     * Always reports focusable, takes focused from mIsFocused, and uses the runtime class name, so
     * subclasses report their own name.
     */
    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(getClass().getName());
        info.setFocusable(true);
        info.setFocused(mIsFocused);
    }

    /**
     * An inner class so that it can clear the enclosing view's focus flag; the view creates one in
     * its constructor and keeps it in mActionHandler.
     */
    public final class ActionHandler extends KeyboardActionHandler implements View.OnClickListener {

        public IMiniDetailsListener mActionListener = null;

        /**
         * The listener is called without the view or its id. Focus is released after it runs, and
         * also when no listener is set.
         */
        @Override
        public final void onClick(View view) {
            if (mActionListener != null) {
                view.getId();
                mActionListener.onMiniDetailsItemClicked();
            }
            releaseFocus();
        }

        public final void releaseFocus() {
            setFocusImpl(false);
        }
    }

}
