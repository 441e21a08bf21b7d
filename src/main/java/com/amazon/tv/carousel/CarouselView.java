/*
 * Lays out an adapter's items along one scroll axis and passes item placement, selection and
 * animation to a CarouselScroller built from the same styled attributes. Adapters sit on a stack
 * of NestedState entries; the top entry is the active adapter, setAdapter resets the stack to one
 * entry, and popAdapter returns to the entry below it with that entry's saved selection. Key
 * presses are recorded in mKeyDown: a first press along the axis does a one-step tap scroll, and
 * holding the key past a threshold starts a long scroll. Redraws are merged through requestUpdate
 * and mUpdateRequested, and onDraw keeps calling the scroller's drawItems while any animation
 * runs. onLayout hands the padded viewport bounds to the scroller and computes the selection
 * target, and an optional framerate test drives scrolling and times each frame in onDraw.
 */
package com.amazon.tv.carousel;

import amazon.speech.simclient.event.UnboxedEnums;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;

import com.amazon.tv.settings.v2.R;

import com.amazon.tv.animation.Arrive;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.view.DecoratedCoverView;
import com.amazon.tv.util.FramerateTest;
import com.amazon.tv.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Stack;

/**
 * Generalization of Carousel UI element that supports horizontal or vertical
 * item layout.
 * 
 * @param <AdapterType> adapter type for corresponding implementation of CarouselView
 */
public abstract class CarouselView<AdapterType extends CarouselAdapter> extends AdapterView<AdapterType>
            implements View.OnLongClickListener {
    
    /**
     * Cached result of the su file check in allowScrollTest; null until the first check, then
     * shared by every instance because it is static.
     */
    public static Boolean sIsDeviceRooted;
    /**
     * Owns the item list, selection index, cursors and animations; most getters and setters here
     * only read or write its fields.
     */
    public final CarouselScroller mScroller;
    /**
     * Chooses the primary (scroll) axis for measuring, layout, key mapping and fading edges. The
     * constructor also reads it as the default for the orientation attribute.
     */
    public boolean mHorizontal = true;
    /**
     * Seconds a direction key must be held before onKeyDown starts a long scroll.
     */
    public float mLongScrollThreshold;

    /** 
     * Whether item views are kept when a new adapter is set; passed to the scroller.
     */
    public boolean mKeepViews;
    /** Adapter(s)
     * Note: until {@link #setAdapter(CarouselAdapter)} is called with a valid parameter,
     * getAdapter() will return null. Otherwise, it will return the {@link CarouselAdapter}
     * at the top of the stack.
     */
    public final Stack<NestedState> mAdapterStack = new Stack<>();
    /**
     * Maps a key code to the event time of its first press. An entry exists only while the key is
     * held: onKeyUp deletes it, and focus, entry and disabling clear the whole map.
     */
    public final SparseArray<Long> mKeyDown = new SparseArray<>();
    /**
     * Set when a press has already been handled (click, long click, adapter, focus or entry), so
     * that onKeyUp swallows the matching media key release.
     */
    public boolean mClickConsumed = false;
    /**
     * The one observer instance that setAdapterInternal moves from adapter to adapter; any data
     * change reaches onAdapterChanged through it.
     */
    public final CarouselDataSetObserver mDataSetObserver;
    /**
     * Padding around each item, taken from the adapter in setAdapterInternal and emptied when
     * there is no adapter; measureChild and onMeasure add it to item sizes.
     */
    public Rect mChildPadding;
    /**
     * Whether the framerate test steps with tap scrolls instead of a long scroll.
     */
    public boolean mFrameRateTestSlow;
    /**
     * Step sign, +1 or -1, passed to tapScroll or longScroll by the framerate test; repeated runs
     * flip it after each pass.
     */
    public int mFrameRateTestDirection = 1;
    public final FramerateTest mFramerateTest = new FramerateTest();
    /** Keep doing framerate test. */
    public boolean mRepeatFrameRateTest;
    /** Set while a redraw is pending. */
    public boolean mUpdateRequested;
    /**
     * Set true by onShow. isShown returns it, so requestUpdate does nothing until onShow has run.
     */
    public boolean mIsShown;
    /**
     * Last value of window focus combined with the entered state, kept so that
     * onFocusOrEnterChanged can detect the change from unfocused to focused.
     */
    public boolean mIsFocused;
    /**
     * Set by onEnter; only the first entry notifies the adapter.
     */
    public boolean mIsEntered;
    /**
     * Set on every adapter change; the next onDraw notifies mItemListListeners once and then
     * clears it.
     */
    public boolean mListChanged;
    /**
     * Item size across the scroll axis. The value -1 means unset, and onMeasure then adopts the
     * measured size on that axis.
     */
    public float mContentSize;
    /**
     * When true, the next onShow that notifies the adapter refreshes the visible items first and
     * then clears this flag.
     */
    public boolean mUpdateItemsWhenCarouselViewIsShown;
    public final HashSet<ItemListListener> mItemListListeners;
    /**
     * Set once in the constructor; when false, addChildrenForAccessibility exposes no children.
     */
    public final boolean mChildrenVisibleToAccessibility;

    /**
     * Set by key code 555 in onKeyDown; on user builds it is one of the two conditions
     * allowScrollTest checks.
     */
    public boolean isCustomKeyCodePressed = false;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Parse attributes
        mContentSize = -1;
        // These defaults are set before the attributes are read because the getters below use them
        // as fallbacks; mContentSize stays -1 when its attribute is absent.
        mLongScrollThreshold = 0.75f;
        mKeepViews = true;
        mDataSetObserver = new CarouselDataSetObserver();
        mChildPadding = new Rect();
        mUpdateRequested = false;
        mIsShown = false;
        mIsFocused = false;
        mIsEntered = false;
        mListChanged = false;
        mUpdateItemsWhenCarouselViewIsShown = false;
        mItemListListeners = new HashSet<ItemListListener>();
        mChildrenVisibleToAccessibility = true;
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
        mContentSize = a.getDimension(2, mContentSize);
        mLongScrollThreshold = a.getFloat(19, 0.75f);
        // The integer attribute is used as an index into Orientation.values(), where 0 is
        // HORIZONTAL and 1 is VERTICAL; any other value throws ArrayIndexOutOfBoundsException.
        setOrientation(Orientation.values()[
            a.getInteger(24, (mHorizontal ? 0 : 1)) ]);
        // The scroller receives the TypedArray before it is recycled on the next line, so it must
        // read its attributes during construction.
        mScroller = new CarouselScroller(this, a);
        a.recycle();

        // Routes long presses to onLongClick, where the adapter decides whether to consume them.
        setOnLongClickListener(this);
        // ViewGroups skip onDraw by default; onDraw here drives item drawing and the framerate
        // test, so drawing must stay enabled.
        setWillNotDraw(false);
        // Makes the framework call getChildDrawingOrder, which draws the selected item last.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public final void addChildrenForAccessibility(ArrayList<View> view) {
        // Only items inside the region of interest, [first, second), are exposed, looked up by
        // their index in the scroller's item list; items without a view are skipped.
        if (!mChildrenVisibleToAccessibility) {
            return;
        }
        final RegionOfInterest roi = getRegionOfInterest();
        for (int index = roi.first; index < roi.second; index++) {
            final View subView = getChildView(index);
            if (subView != null) {
                view.add(subView);
            }
        }
    }

    public final void addViewInLayout(View v) {
        // Index -1 appends the child with its own layout params; adding in layout does not request
        // a new layout pass.
        addViewInLayout(v, -1, v.getLayoutParams());
    }

    @Override
    @SuppressLint("Override")
    public final boolean canResolveLayoutDirection() {
        return true;
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without params get WRAP_CONTENT on both axes, which measureChild treats as
        // unconstrained along the scroll axis.
        return new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AlignmentAdjuster getAlignmentAdjuster() {
        return null;
    }

    public int getBackwardKeyCode() {
        return mHorizontal ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_UP;
    }

    public float getBottomFadingEdgeConstantStrength() {
        return mScroller.mBottomFadingEdgeConstantStrength;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        // A constant strength of 0 or more overrides the dynamic value, and a negative constant
        // selects the dynamic fade.
        float value = mScroller.mBottomFadingEdgeConstantStrength;
        if (value >= 0) {
            return value;
        }
        if (mHorizontal) {
            return 1;
        } else {
            // Fade only if the selected item is towards the top of the viewport
            int bottomItemsLeft = getLastVisiblePosition() - getSelectedItemPosition();
            // Example: last visible 10 and selected 8 give min(1, 2/3), about 0.67; when the
            // selected item is the last visible one the strength is 0.
            return Math.min(1, (float) bottomItemsLeft / (float) 3);
        }
    }

    public boolean getBumpAtEnd() {
        return mScroller.mBumpAtEnd;
    }

    @Override
    public final int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Rounding mSelectionFloat picks the nearer item while a scroll is between two items.
        final View selectedChild = mScroller.getViewByIndex(Math.round(mScroller.mSelectionFloat));
        if (selectedChild != null) {
            int selected = indexOfChild(selectedChild);
            if (selected >= 0 && selected < childCount) {
                // Example with 5 children and the selected child at index 2: drawing positions 0
                // to 4 map to children 0, 1, 4, 3, 2, so the items after the selection are drawn
                // from far to near and the selected item comes last, on top.
                if (drawingPosition < selected) {
                    // Child is before selected item
                    return drawingPosition;
                } else {
                    int left = childCount - 1;
                    if (drawingPosition < left) {
                        // Child is after selected item
                        return left - (drawingPosition - selected);
                    } else {
                        // Child is last item
                        return selected;
                    }
                }
            }
        }
        // The default order is used when the selected item has no view or that view is not a child
        // of this group.
        return super.getChildDrawingOrder(childCount, drawingPosition);
    }

    public Rect getChildPadding() {
        return mChildPadding;
    }

    public final View getChildView(int index) {
        // The index is a position in the scroller's item list, not a ViewGroup child index; an
        // index outside that list throws.
        return ((CarouselItem) mScroller.mItems.get(index)).mView;
    }

    public float getContentSize() {
        return mContentSize;
    }

    @Override
    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public boolean getExternalAnimation() {
        return mScroller.mExternalAnimation;
    }

    public int getFirstItemBoundaryIndex() {
        return mScroller.mFirstItemBoundaryIndex;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mScroller.mRegionOfInterest.first;
    }

    public int getForwardKeyCode() {
        return mHorizontal ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN;
    }

    @Override
    public int getLastVisiblePosition() {
        // The region's second bound is exclusive, as the loop in addChildrenForAccessibility
        // shows, so the last visible position is second - 1.
        return mScroller.mRegionOfInterest.second - 1;
    }

    @Override
    public int getLayoutDirection() {
        // Together with canResolveLayoutDirection and the LTR call in onMeasure, this keeps the
        // carousel left-to-right whatever the locale.
        return View.LAYOUT_DIRECTION_LTR;
    }

    public float getLeftFadingEdgeConstantStrength() {
        return mScroller.mLeftFadingEdgeConstantStrength;
    }

    @Override
    public float getLeftFadingEdgeStrength() {
        float value = mScroller.mLeftFadingEdgeConstantStrength;
        if (value >= 0) {
            return value;
        }
        if (mHorizontal) {
            // Fade only if the selected item is towards the end of the viewport
            int topItemsLeft = getSelectedItemPosition() - getFirstVisiblePosition();
            // Example: selected 5 and first visible 4 give 1/3, so the fade is weak; three or more
            // items before the selection give full strength.
            return Math.min(1, (float) topItemsLeft / (float) 3);
        } else {
            return 1;
        }
    }

    public float getLongScrollThreshold() {
        return mLongScrollThreshold;
    }

    public Orientation getOrientation() {
        return mHorizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL;
    }

    public RegionOfInterest getRegionOfInterest() {
        return mScroller.mRegionOfInterest;
    }

    public float getRightFadingEdgeConstantStrength() {
        return mScroller.mRightFadingEdgeConstantStrength;
    }

    @Override
    public float getRightFadingEdgeStrength() {
        float value = mScroller.mRightFadingEdgeConstantStrength;
        if (value >= 0) {
            return value;
        }
        if (mHorizontal) {
            // Fade only if the selected item is towards the start of the viewport
            int bottomItemsLeft = getLastVisiblePosition() - getSelectedItemPosition();
            return Math.min(1, (float) bottomItemsLeft / (float) 3);
        } else {
            return 1;
        }
    }

    public float getSelectedFlexPaddingEnd() {
        return mScroller.mSelectedFlexPaddingEnd;
    }

    public float getSelectedFlexPaddingStart() {
        return mScroller.mSelectedFlexPaddingStart;
    }

    @Override
    public int getSelectedItemPosition() {
        return mScroller.mSelectedIndex;
    }

    @Override
    public View getSelectedView() {
        return mScroller.getSelectedView();
    }

    public float getSelectionOffset() {
        return mScroller.mSelectionOffset;
    }

    public float getSpacing() {
        return mScroller.mSpacing;
    }

    public int[] getStackSaveState() {
        // clone stack
        final Stack<NestedState> tmpStack = (Stack<NestedState>)mAdapterStack.clone();

        int[] stack = new int[mAdapterStack.size()];

        int index = 0;
        // Popping puts the top (active) level first. Example: a stack of A with 3 saved under B
        // with 7 saved yields [7, 3].
        while (tmpStack.size() != 0) {
            NestedState ns = tmpStack.pop();
            stack[index++] = ns.selectedItem;
        }
        return stack;
    }

    public float getTopFadingEdgeConstantStrength() {
        return mScroller.mTopFadingEdgeConstantStrength;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        float value = mScroller.mTopFadingEdgeConstantStrength;
        if (value >= 0) {
            return value;
        }
        if (mHorizontal) {
            return 1;
        } else {
            // Fade only if the selected item is towards the end of the viewport
            int topItemsLeft = getSelectedItemPosition() - getFirstVisiblePosition();
            return Math.min(1, (float) topItemsLeft / (float) 3);
        }
    }

    public float getUnselectedFlexPaddingEnd() {
        return mScroller.mUnselectedFlexPaddingEnd;
    }

    public float getUnselectedFlexPaddingStart() {
        return mScroller.mUnselectedFlexPaddingStart;
    }

    public float getUnselectedItemScale() {
        return mScroller.mUnselectedItemScale;
    }

    public final boolean allowScrollTest() {
        // Non-user builds always allow the test. User builds allow it only after the custom key
        // code has been pressed and the su path exists, and that file check runs once per process.
        if (!Utils.isUserBuild()) {
            return true;
        }

        if (isCustomKeyCodePressed) {
            if (sIsDeviceRooted == null) {
                sIsDeviceRooted = new File("system/xbin/su").exists();
            }

            if (sIsDeviceRooted) {
                return true;
            }
        }

        return false;
    }

    public final boolean isFrameTestDone() {
        if (mFrameRateTestSlow) {
            // The slow test ends at the list end in its direction. Example: direction -1 ends at
            // index 0, and direction 1 ends at getCount() - 1.
            return mFrameRateTestDirection < 0
                    ? mScroller.mSelectedIndex <= 0
                    : mScroller.mSelectedIndex >= getCount() - 1;
        } else {
            // The fast test counts as done once no scroll, scale or bump animation and no flex
            // interpolation is active.
            return mScroller.mScrollAnim == null &&
                mScroller.mScaleAnim == null &&
                mScroller.mBumpAnim == null &&
                !mScroller.mFlexInterp;
        }
    }

    @Override
    public final boolean isShown() {
        // Returns only the onShow flag, not the framework's visibility check.
        return mIsShown;
    }

    /**
     * Initialize a view by requesting its desired size, allowing for WRAP_CONTENT
     */
    public final void measureChild(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // The default params are stored on the child so that later measures see the same
            // params.
            params = generateDefaultLayoutParams();
            child.setLayoutParams(params);
        }

        int primarySpec, primarySize;
        primarySize = mHorizontal ? params.width : params.height;
        // WRAP_CONTENT measures the child unconstrained along the scroll axis. MATCH_PARENT uses
        // the carousel's size along the scroll axis. A fixed size gets the child padding on
        // that axis added to it.
        if (primarySize == LayoutParams.WRAP_CONTENT) {
            primarySpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (primarySize == LayoutParams.MATCH_PARENT) {
            primarySpec = MeasureSpec.makeMeasureSpec(mHorizontal ? getWidth() : getHeight(),
                    MeasureSpec.EXACTLY);
        } else {
            primarySize += mHorizontal
                    ? mChildPadding.left + mChildPadding.right
                    : mChildPadding.top + mChildPadding.bottom;
            primarySpec = MeasureSpec.makeMeasureSpec(primarySize, MeasureSpec.EXACTLY);
        }

        int secondarySpec, secondarySize;
        // The size across the scroll axis is always EXACTLY the content size plus padding on that
        // axis. Example: horizontal, content 300 with padding top 10 and bottom 20 gives an exact
        // height of 330, and a fixed width of 200 with left and right padding of 5 gives 210.
        secondarySize = (int) mContentSize;
        secondarySize += mHorizontal
                ? mChildPadding.top + mChildPadding.bottom
                : mChildPadding.left + mChildPadding.right;
        secondarySpec = MeasureSpec.makeMeasureSpec(secondarySize, MeasureSpec.EXACTLY);

        // The specs are swapped back into width and height order according to the orientation.
        child.measure(mHorizontal ? primarySpec : secondarySpec,
                      mHorizontal ? secondarySpec : primarySpec);
    }

    /**
     * Called when the adapter's data has changed
     */
    public void onAdapterChanged() {
        // This runs when the data set observer fires. The update is requested first, and the
        // scroller is then synced with the current top adapter.
        requestUpdate();
        AdapterType adapter = getAdapter();
        mScroller.onAdapterChanged(adapter, true, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Listeners are told about a changed item list on the first draw after an adapter change;
        // clearing the flag keeps each change to one notification.
        if (mListChanged) {
            for (ItemListListener l : mItemListListeners) {
                l.onItemListChanged();
            }
            mListChanged = false;
        }

        // While any animation is active, this draws the items and invalidates again, so onDraw
        // runs on every frame until all animations stop. The flag is cleared before drawItems so
        // that requestUpdate calls made during drawing schedule another pass.
        if (mUpdateRequested || mScroller.mScrollAnim != null || mScroller.mScaleAnim != null
                || mScroller.mBumpAnim != null || mScroller.mFlexInterp) {
            mUpdateRequested = false;
            mScroller.drawItems();
            invalidate();
        }

        if (allowScrollTest()){
            if (mFramerateTest.mIsStarted) {
                // With vsync timing, the first frame after a start time of 0 only records the
                // start and adds no frame sample.
                if (mFramerateTest.mUseVsyncTime && mFramerateTest.mStartTime == 0.0) {
                    mFramerateTest.mCurrentTime = mFramerateTest.mStartTime = mFramerateTest.currentTime();
                } else {
                    if (mFramerateTest.mMethodTrace == 3) {
                        Debug.stopMethodTracing();
                    }
                    // The time difference is scaled by 1000 and truncated to an int; the log below
                    // reports it in ms.
                    int frameTime = (int) ((mFramerateTest.currentTime() - mFramerateTest.mCurrentTime) * 1000.0);
                    FramerateTest.LogcatMonitor monitor;
                    String frameLog;
                    // The logcat text gathered for this frame is taken out and the buffer is
                    // emptied, so each frame record holds only new lines.
                    if (mFramerateTest.mEnableLogcatMonitor
                            && (monitor = mFramerateTest.mLogcatMonitor) != null) {
                        StringBuffer buffer = monitor.mFrameLog;
                        frameLog = buffer.toString();
                        buffer.delete(0, buffer.length());
                    } else {
                        frameLog = "";
                    }
                    mFramerateTest.mFrames.add(mFramerateTest.new FrameData(frameTime,
                            mFramerateTest.currentTime() - mFramerateTest.mStartTime, frameLog));
                    // Keep the ten longest frames
                    if (mFramerateTest.mLongestFrames.size() < 10) {
                        mFramerateTest.mLongestFrames.add(frameTime);
                    } else if (frameTime > mFramerateTest.mLongestFrames.peek().intValue()) {
                        mFramerateTest.mLongestFrames.poll();
                        mFramerateTest.mLongestFrames.add(frameTime);
                    }
                    // Frames longer than 23 are counted as slow and logged with their index, which
                    // is the list size minus 1.
                    if (frameTime > 23.0F) {
                        Log.i("FramerateTest",
                                "DROPPED FRAME (" + String.valueOf(mFramerateTest.mFrames.size() - 1) + ") "
                                + frameTime + " ms");
                        mFramerateTest.mNumberOfSlowFrames++;
                    }
                    // When mMethodTrace is 3, tracing is stopped at the top of each frame and
                    // restarted here, one file per frame named with the report counter and the
                    // frame count padded to 4 digits.
                    if (mFramerateTest.mMethodTrace == 3) {
                        Debug.startMethodTracing("FramerateTest_" + String.format("%d_%04d",
                                FramerateTest.sReportCounter, mFramerateTest.mFrames.size()));
                    }
                    // The reference time is taken after the bookkeeping above, so logging and list
                    // work are not counted in the next frame's time.
                    mFramerateTest.mCurrentTime = mFramerateTest.currentTime();
                }
                if (isFrameTestDone()) {
                    mFramerateTest.report();
                    // A repeated run reverses direction and calls startStopFrameTest again with
                    // the same slow setting; a single fast run stops its long scroll.
                    if (mRepeatFrameRateTest) {
                        mFrameRateTestDirection *= -1;
                        startStopFrameTest(mFrameRateTestSlow, true);
                    } else if (!mFrameRateTestSlow) {
                        mScroller.endLongScroll();
                    }
                }
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Called when the carousel is entered.
     */
    public final void onEnter() {
        // Only the first entry notifies the adapter. Clearing mKeyDown drops presses that began
        // before entry, so a held key cannot grow into a long scroll, and a pending media key
        // release is marked consumed.
        boolean notify = !mIsEntered;
        mIsEntered = true;

        if (notify && getAdapter() != null) {
            getAdapter().onCarouselEnter(this);
        }
        mKeyDown.clear();
        mClickConsumed = true;
        onFocusOrEnterChanged();
    }

    @Override
    public final void onFocusChanged(boolean focusGained, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focusGained, direction, previouslyFocusedRect);
        // Focus changes drop all held keys and stop any long scroll, so scrolling does not go on
        // after focus moves.
        mKeyDown.clear();
        if (focusGained) {
            mClickConsumed = true;
        }
        mScroller.endLongScroll();

        View selectedView = getSelectedView();
        if (selectedView instanceof DecoratedCoverView) {
            ((DecoratedCoverView) selectedView).playFocusedAnimation();
        }
        requestUpdate();
    }

    public final void onFocusOrEnterChanged() {
        // The carousel counts as focused only when its window has focus and it has been entered.
        boolean hasFocus = hasWindowFocus() && mIsEntered;
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        if (!mIsFocused && hasFocus) {
            // The index equals the current one, so setSelection takes its same-index branch, which
            // marks a click consumed and, when shown, calls the adapter's onCarouselItemSelected.
            setSelection(mScroller.mSelectedIndex);
            View selectedView = getSelectedView();
            if (selectedView instanceof DecoratedCoverView) {
                ((DecoratedCoverView) selectedView).playFocusedAnimation();
            }
        }
        mIsFocused = hasFocus;
        mScroller.endLongScroll();
        requestUpdate();
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(getClass().getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(getClass().getName());

        // A horizontal carousel reports 1 row with count columns and a vertical one reports count
        // rows with 1 column. Example: 12 items laid out horizontally give 1 by 12, and the
        // collection is not hierarchical.
        final int count = getAdapter() != null ? getAdapter().getCount() : 0;
        info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(
                mHorizontal ? 1 : count, mHorizontal ? count : 1, false));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }
        // Only the first press sets the time, so repeats do not reset the long-press timer. A
        // repeat whose press was cleared from the map (for example by a focus change) becomes the
        // new start time.
        if (event.getRepeatCount() == 0 || mKeyDown.get(event.getKeyCode()) == null) {
            mKeyDown.put(event.getKeyCode(), event.getEventTime());
        }

        // The adapter gets the first chance at the key. Enter and centre presses it consumes mark
        // the click consumed, media keys also start tracking, and any other key it consumes
        // returns true with mClickConsumed unchanged.
        if (getSelectedView() != null &&
            getAdapter() != null &&
            getAdapter().onCarouselKeyDown(this, getSelectedView(), getSelectedItemPosition(),
                                           keyCode, event)) {
            //Adapter wants to handle and consume
           switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
               break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MUTE:
               event.startTracking();
               break;
            default:
               return true;
           }
           mClickConsumed = true;
           return true;
        }

        // More than one stack entry means there is a parent level to return to.
        final boolean hasMoreNestedLevels = mAdapterStack.size() > 1;
        switch (keyCode) {
            // These fall through to the scroll code below; only keys on the current axis scroll,
            // so in horizontal mode DOWN ends up in super.onKeyDown.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                // Back pops one level only on the first press; repeats and single-level stacks
                // fall through and, as they are not axis keys, reach super.
                if (hasMoreNestedLevels && event.getRepeatCount() == 0) {
                    popAdapter();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (hasMoreNestedLevels && event.getRepeatCount() == 0) {
                    popAdapter();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The adapter callback runs before the OnItemClickListener. Repeats still return
                // true, so they never reach super.
                if (event.getRepeatCount() == 0 && getSelectedView() != null) {
                    final AdapterType adapter = getAdapter();
                    final View view = getSelectedView();
                    final int position = getSelectedItemPosition();
                    adapter.onCarouselItemClicked(this, view, position);
                    final OnItemClickListener listener = getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(this, view, position, adapter.getItemId(position));
                    }
                    mScroller.endLongScroll();
                    mClickConsumed = true;
                }
                return true;
            // F, R, S and T map to (slow, repeat) as (false, false), (false, true), (true, false)
            // and (true, true).
            case KeyEvent.KEYCODE_F:
                startStopFrameTest(false, false);
                return true;
            case KeyEvent.KEYCODE_R:
                startStopFrameTest(false, true);
                return true;
            case KeyEvent.KEYCODE_S:
                startStopFrameTest(true, false);
                return true;
            case KeyEvent.KEYCODE_T:
                startStopFrameTest(true, true);
                return true;
            case 555:
                // Custom key code that also allows the framerate test on user builds
                isCustomKeyCodePressed = true;
                startStopFrameTest(false, true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MUTE:
                // A fresh media press clears the consumed flag, so its release goes to super
                // unless something later marks it consumed.
                if (event.getRepeatCount() == 0) {
                    mClickConsumed = false;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }

        boolean consumed = false;
        if (isEnabled()) {
            if ((keyCode == getForwardKeyCode()) || (keyCode == getBackwardKeyCode())) {
                boolean backwardPressed = mKeyDown.get(getBackwardKeyCode()) != null;
                boolean forwardPressed = mKeyDown.get(getForwardKeyCode()) != null;
                // Exactly one direction must be held. If both are held the XOR is false, the long
                // scroll ends and the key is consumed.
                if (backwardPressed ^ forwardPressed) {
                    if (event.getRepeatCount() == 0) {
                        consumed = tapScroll(forwardPressed ? 1 : -1);
                    } else {
                        // Once a long scroll is running, further repeats are only consumed; the
                        // scroller keeps moving until endLongScroll is called on key up or on a
                        // focus or entry change.
                        if (!mScroller.mLongScrolling) {
                            int key = event.getKeyCode();
                            // The elapsed time is in milliseconds and is converted to seconds
                            // before being compared to mLongScrollThreshold, whose default is 0.75.
                            // Example: a hold of 500 ms gives 0.5, which is below the threshold,
                            // so a long scroll waits until the key is held longer than 0.75 s.
                            float downTime = (mKeyDown.get(key) == null)
                                ? 0
                                : ((event.getEventTime() - mKeyDown.get(key)) / 1000f);
                            if (downTime > mLongScrollThreshold) {
                                consumed = true;
                                if (mScroller.longScroll(forwardPressed ? 1 : -1)) {
                                    requestUpdate();
                                }
                            }
                        }                        
                        // Repeats are consumed even below the threshold, so held axis keys never
                        // reach super.
                        consumed = true;
                    }
                } else {
                    mScroller.endLongScroll();
                    consumed = true;
                }
            }
        }
        return (consumed) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isEnabled()) {
            return super.onKeyUp(keyCode, event);
        }
        // The released key is removed first, so the map checked below shows only the keys still
        // held.
        mKeyDown.delete(event.getKeyCode());

        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Releasing enter or centre clears the consumed flag and is always reported as
                // handled.
                mClickConsumed = false;
                super.onKeyUp(keyCode, event);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isEnabled()) {
                    if ((keyCode == getForwardKeyCode()) || (keyCode == getBackwardKeyCode())) {
                        boolean backwardPressed = mKeyDown.get(getBackwardKeyCode()) != null;
                        boolean forwardPressed = mKeyDown.get(getForwardKeyCode()) != null;
                        // If the opposite key is still held, this taps one step toward it.
                        // Example: holding RIGHT, pressing LEFT and releasing it calls
                        // tapScroll(+1). With no axis key held, the long scroll ends.
                        if (backwardPressed || forwardPressed) {
                            consumed = tapScroll(forwardPressed ? 1 : -1);
                        } else {
                            mScroller.endLongScroll();
                            consumed = true;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MUTE:
                // A media release whose press was already handled is swallowed here and clears the
                // flag.
                if (mClickConsumed) {
                    mClickConsumed = false;
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            default:
                return super.onKeyUp(keyCode, event);
        }

        return (consumed) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int startU, startV, endU, endV;
        startU = getPaddingLeft();
        startV = getPaddingTop();
        endU = (r - l) - getPaddingRight();
        endV = (b - t) - getPaddingBottom();
        // U names the scroll axis and V the cross axis. Example: a vertical view 720 high with top
        // and bottom padding 20 gives mU0 = 20 and mU1 = 700.
        mScroller.mU0 = mHorizontal ? startU : startV;
        mScroller.mU1 = mHorizontal ? endU : endV;
        mScroller.mV0 = mHorizontal ? startV : startU;
        mScroller.mV1 = mHorizontal ? endV : endU;

        int oldSelectionTarget = mScroller.mSelectionTarget;
        // Calculate selection target coordinates from absolutes, alignment, and offset
        mScroller.mSelectionTarget = mScroller.mU0;
        // Ordinal 0 puts the target at the viewport start plus the offset. Ordinals 1 and 2 put it
        // at the centre plus the offset. Example: mU0=40 and mU1=1240 with offset 0 give a centred
        // target of 640. Note that the centre is measured from mU0.
        switch (UnboxedEnums.ordinal(mScroller.mSelectionAlignment)) {
            case 0:
                // Aligned to the start of the viewport
                mScroller.mSelectionTarget = (int) (mScroller.mU0 + mScroller.mSelectionOffset);
                // Start alignment sets scale origin 0 and align 1, and centring sets 0.5 and 0.
                // Any other ordinal keeps the target at mU0 with no offset and leaves these two
                // fields as they were.
                mScroller.mSelectionScaleOrigin = 0;
                mScroller.mSelectionAlign = 1;
                break;
            case 1:
            case 2:
                // Centered
                mScroller.mSelectionTarget = 
                        (int) (mScroller.mU0 + ((mScroller.mU1 - mScroller.mU0) / 2) +
                               mScroller.mSelectionOffset);

                mScroller.mSelectionScaleOrigin = 0.5f;
                mScroller.mSelectionAlign = 0;
                break;
        }
        // Both cursors shift by the change in target, so the items keep their offset from the new
        // target. Example: a target moving from 640 to 500 shifts both cursors by -140.
        float delta = mScroller.mSelectionTarget - oldSelectionTarget;
        mScroller.mSelectionCursor += delta;
        mScroller.mScrollCursor += delta;
        requestUpdate();
    }

    @Override
    public final boolean onLongClick(View v) {
        if (getAdapter() != null) {
            // Only the adapter decides; returning false lets the long press go on to the
            // framework's normal handling.
            boolean success = getAdapter()
                    .onCarouselItemLongClicked(this, getSelectedView(), getSelectedItemPosition());
            if (success) {
                mClickConsumed = true;
                return true;
            }
        }
        return false;
    }


    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // The direction is forced to LTR on every measure, which keeps layout from following an
        // RTL locale.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int primarySpec = mHorizontal ? widthSpec : heightSpec;
        int secondarySpec = mHorizontal ? heightSpec : widthSpec;

        int secondaryMode = MeasureSpec.getMode(secondarySpec);
        int primarySize = MeasureSpec.getSize(primarySpec);
        int secondarySize = MeasureSpec.getSize(secondarySpec);
        // An unset content size (-1) takes the first measured cross-axis size and keeps it for
        // later passes.
        if (mContentSize < 0) {
            mContentSize = secondarySize;
        }

        // Find Secondary Axis Dimension Requirements
        // Only find dimensions for secondary axis; since the primary axis can (and probably will)
        //   be larger than the viewport
        if (secondaryMode != MeasureSpec.EXACTLY) {
            int primaryPadding = mHorizontal
                    ? mChildPadding.top + mChildPadding.bottom
                    : mChildPadding.left + mChildPadding.right;

            secondarySize = Math.max((int) mContentSize + primaryPadding,
                    mHorizontal ? getSuggestedMinimumHeight() : getSuggestedMinimumWidth());

            // Don't go bigger than the viewport for AT_MOST
            if (secondaryMode == MeasureSpec.AT_MOST) {
                secondarySize = Math.min(secondarySize, MeasureSpec.getSize(secondarySpec));
            }
        }

        if (mHorizontal) {
            setMeasuredDimension(primarySize, secondarySize);
        } else {
            setMeasuredDimension(secondarySize, primarySize);
        }
    }

    public void onShow() {
        // The adapter hears onShow only on the change from hidden to shown; a deferred refresh of
        // visible items runs before that call.
        boolean notify = !mIsShown;
        if (notify && getAdapter() != null) {
            if(mUpdateItemsWhenCarouselViewIsShown){
                mScroller.updateVisibleItems();
                mUpdateItemsWhenCarouselViewIsShown = false;
            }
            getAdapter().onShow(this);
        }
        mIsShown = true;

        View selectedView = getSelectedView();
        if (selectedView instanceof DecoratedCoverView) {
            ((DecoratedCoverView) selectedView).playFocusedAnimation();
        }
        requestUpdate();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        onFocusOrEnterChanged();
    }

    public CarouselAdapter popAdapter() {
        // Stack.pop throws EmptyStackException on an empty stack. The entry that is now on top
        // restores its saved selection, or 0 when the stack became empty and there is no adapter
        // left. Example: A with 3 saved under B gives A back with selection 3.
        NestedState ns = mAdapterStack.pop();

        NestedState next = mAdapterStack.isEmpty() ? null : mAdapterStack.peek();
        int selectedItem = next == null ? 0 : next.selectedItem;

        // The popped adapter is detached and the new top is attached, with views kept.
        setAdapterInternal(ns.adapter, getAdapter(), true, selectedItem);

        // Returns the old adapter
        return ns.adapter;
    }

    /** Request a redraw */
    public final void requestUpdate() {
        // Calls between draws share one invalidate, because onDraw clears the flag. A request made
        // before onShow is dropped, and onShow requests its own update.
        if (isShown()) {
            if (!mUpdateRequested) {
                invalidate();
                mUpdateRequested = true;
            }
        }
    }

    public final void setAdapterInternal(CarouselAdapter old, CarouselAdapter base, boolean keep, int position) {
        // Clean up old adapter
        if (old != null) {
            // The observer is unregistered first so that later changes in the old data no longer
            // trigger onAdapterChanged. Passing the same adapter as old and base unregisters and
            // then registers it again.
            old.unregisterDataSetObserver(mDataSetObserver);
            old.detachFromView(this);
        }
        mChildPadding.setEmpty();

        // Initialize new adapter
        if (base != null) {
            base.attachToView(this);
            base.registerDataSetObserver(mDataSetObserver);
            // The adapter is asked for padding with -1 on the scroll axis and the content size
            // across it. Example: horizontal with content 300 calls getViewPadding(-1, 300); the
            // returned Rect is copied.
            int primarySize = mHorizontal ? -1 : (int) mContentSize;
            int secondarySize = mHorizontal ? (int) mContentSize : -1;
            mChildPadding = new Rect(base.getViewPadding(primarySize, secondarySize));
            // A new adapter hears onShow right away if the carousel is already shown, because
            // onShow itself only notifies on the hidden-to-shown change.
            if (old != base && mIsShown) {
                base.onShow(this);
            }
        }
        mListChanged = true;

        mScroller.updateVisibleItems();
        // The index is set directly before the scroller resyncs with the new adapter, so no
        // selection animation runs.
        mScroller.mSelectedIndex = position;
        mScroller.onAdapterChanged(base, keep, false);

        requestUpdate();
    }

    public void setAlignmentAdjuster(AlignmentAdjuster alignmentAdjuster) {
        // The adjuster is ignored
    }

    public void setBottomFadingEdgeConstantStrength(float strength) {
        mScroller.mBottomFadingEdgeConstantStrength = strength;
    }

    public void setBumpAtEnd(boolean value) {
        mScroller.mBumpAtEnd = value;
    }

    public void setContentSize(int size) {
        // Only a redraw is requested, not a new layout, so the measured size stays as it was until
        // the next layout pass.
        if (size != mContentSize) {
            mContentSize = size;
            requestUpdate();
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        // Held keys are dropped when disabling; while disabled, key events skip recording and go
        // straight to super.
        if (!enabled){
            mKeyDown.clear();
        }

        super.setEnabled(enabled);
    }

    public void setExternalAnimation(boolean value) {
        mScroller.mExternalAnimation = value;
    }

    public void setFirstItemBoundaryIndex(int value) {
        mScroller.mFirstItemBoundaryIndex = value;
    }

    public void setIgnoreFocusForScale(boolean value) {
        mScroller.mIgnoreFocusForScale = value;
    }

    public void setIgnoreWindowFocusForScale(boolean value) {
        mScroller.mIgnoreWindowFocusForScale = value;
    }

    public void setKeepLeftAligned(boolean arg) {
        if (arg != mScroller.mKeepLeftAligned) {
            mScroller.mKeepLeftAligned = arg;
            requestUpdate();
        }
    }

    /**
     * Enables or disables keeping item {@link View}s when a new adapter is set.
     *
     * @param value true to enable keeping views, false to disable
     */
    public void setKeepViews(boolean value) {
        mKeepViews = value;
    }

    public void setLeftFadingEdgeConstantStrength(float strength) {
        mScroller.mLeftFadingEdgeConstantStrength = strength;
    }

    public void setOrientation(Orientation orientation) {
        // Only the flag changes; no layout or redraw is requested here.
        mHorizontal = orientation == Orientation.HORIZONTAL;
    }

    public void setRightFadingEdgeConstantStrength(float strength) {
        mScroller.mRightFadingEdgeConstantStrength = strength;
    }

    // Set layout direction to LTR for view and its child views.
    public void setRtlLayoutDirection(View view) {
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int j = 0; j < group.getChildCount(); j++) {
                setRtlLayoutDirection(group.getChildAt(j));
            }
        }
    }

    public void setSelectedFlexPaddingEnd(float value) {
        if (value != mScroller.mSelectedFlexPaddingEnd) {
            mScroller.mSelectedFlexPaddingEnd = value;
            requestUpdate();
        }
    }

    public void setSelectedFlexPaddingStart(float value) {
        if (value != mScroller.mSelectedFlexPaddingStart) {
            mScroller.mSelectedFlexPaddingStart = value;
            requestUpdate();
        }
    }

    public void setSelectedItemScale(float scale) {
        if (scale != mScroller.mSelectedItemScale) {
            mScroller.mSelectedItemScale = scale;
            requestUpdate();
        }
    }

    @Override
    public void setSelection(int newSelectedIndex) {
        // A new index is applied and drawn at once after resetting the scroll. The current index
        // instead saves the selection into the top stack entry and calls onCarouselItemSelected; a
        // non-null adapter means the stack is not empty, so peek has an entry.
        if (newSelectedIndex != mScroller.mSelectedIndex) {
            mScroller.setSelection(newSelectedIndex);
            mScroller.resetScroll();
            mScroller.drawItems();
        } else {
                mClickConsumed = true;
                AdapterType adapter = getAdapter();
                if (adapter == null || !isShown()) {
                    return;
                }
                View view = getSelectedView();
                mAdapterStack.peek().selectedItem = newSelectedIndex;
                adapter.onCarouselItemSelected(this, view, newSelectedIndex);
        }
    }

    public void setSelectionOffset(float offset) {
        // The offset is read when onLayout computes mSelectionTarget; this setter requests neither
        // layout nor redraw.
        mScroller.mSelectionOffset = offset;
    }

    public void setSpacing(float spacing) {
        if (spacing != mScroller.mSpacing) {
            mScroller.mSpacing = spacing;
            requestUpdate();
        }
    }

    public void setTopFadingEdgeConstantStrength(float strength) {
        mScroller.mTopFadingEdgeConstantStrength = strength;
    }

    public void setUnselectedFlexPaddingEnd(float value) {
        if (value != mScroller.mUnselectedFlexPaddingEnd) {
            mScroller.mUnselectedFlexPaddingEnd = value;
            requestUpdate();
        }
    }

    public void setUnselectedFlexPaddingStart(float value) {
        if ((value != mScroller.mUnselectedFlexPaddingStart)) {
            mScroller.mUnselectedFlexPaddingStart = value;
            requestUpdate();
        }
    }

    public void setUnselectedItemScale(float scale) {
        if (scale != mScroller.mUnselectedItemScale) {
            mScroller.mUnselectedItemScale = scale;
            requestUpdate();
        }
    }

    /**
     * Calls toggle the test: a running test is reported and its long scroll ends in fast mode,
     * while an idle test is configured and started.
     */
    public final void startStopFrameTest(boolean slowFrameRateTest, boolean repeatTest) {
        if (allowScrollTest()){
            if (mFramerateTest.mIsStarted) {
                mFramerateTest.report();
                if (!mFrameRateTestSlow) {
                    mScroller.endLongScroll();
                }
            } else {
                mRepeatFrameRateTest = repeatTest;
                mFrameRateTestSlow = slowFrameRateTest;
                // Slow mode posts a step every 760 ms. Each run reschedules only while the test is
                // running, the tap scroll succeeded and the end has not been reached. Fast mode
                // starts one long scroll instead.
                if (mFrameRateTestSlow) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mFramerateTest.mIsStarted) {
                                if (tapScroll(mFrameRateTestDirection) && !isFrameTestDone()) {
                                    postDelayed(this, 760);
                                }
                            }
                        }
                    }, 760);
                } else {
                    mScroller.longScroll(mFrameRateTestDirection);
                }
                if (!mFramerateTest.mIsStarted) {
                    FramerateTest.sReportCounter++;
                    mFramerateTest.mIsStarted = true;
                    mFramerateTest.mMethodTrace = 1;
                    mFramerateTest.mEnableLogcatMonitor = false;
                    mFramerateTest.mView = this;
                    mFramerateTest.mNumberOfSlowFrames = 0;
                    mFramerateTest.mUseVsyncTime = true;
                    // This is the min-heap that onDraw uses to keep the ten longest frames.
                    mFramerateTest.mLongestFrames = new PriorityQueue<>(10);
                    mFramerateTest.mFrames = new ArrayList<>();
                    if (mFramerateTest.mEnableLogcatMonitor) {
                        FramerateTest.LogcatMonitor monitor = mFramerateTest.mLogcatMonitor =
                                mFramerateTest.new LogcatMonitor();
                        try {
                            monitor.start();
                            Thread.sleep(1000L);
                            StringBuffer frameLog = mFramerateTest.mLogcatMonitor.mFrameLog;
                            frameLog.toString();
                            frameLog.delete(0, frameLog.length());
                        } catch (Exception e) {
                            Log.e("FramerateTest", "Failed to start logcat monitor: " + e.getMessage());
                        }
                    }
                    // Ordinal 1 writes one trace file with a 104857600-byte buffer. Ordinal 2
                    // switches to non-vsync timing and starts per-frame trace files numbered from
                    // 0000.
                    int methodTrace = UnboxedEnums.ordinal(mFramerateTest.mMethodTrace);
                    if (methodTrace == 1) {
                        Debug.startMethodTracing("FramerateTest" + FramerateTest.sReportCounter, 104857600);
                    } else if (methodTrace == 2) {
                        mFramerateTest.mUseVsyncTime = false;
                        Debug.startMethodTracing("FramerateTest_" + FramerateTest.sReportCounter + "_0000");
                    }
                    // Start and reference time are equal, so the first frame is measured from this
                    // point.
                    mFramerateTest.mCurrentTime = mFramerateTest.mStartTime = mFramerateTest.currentTime();
                }
                // This kicks off the draw loop in which onDraw times each frame.
                requestUpdate();
            }
        }
    }

    /**
     * Scroll to an adjacent item, where that relationship is relative to the current scroll position
     *
     * @param option term for item to scroll to
     */
    public final boolean tapScroll(int option) {
        // option is added to the selected index as a step; an empty item list returns false with
        // no redraw or sound.
        boolean result = false;
        final CarouselScroller scroller = mScroller;
        ArrayList<CarouselItem> items = scroller.mItems;
        if (!items.isEmpty()) {
            int targetPosition = scroller.mSelectedIndex + option;
            // Only allow scrolls that are within the bounds of the list or bumps at the end(s)
            boolean withinNormalBounds =
                (targetPosition >= scroller.mFirstItemBoundaryIndex) &&
                (targetPosition <= items.size() - 1);

            // Bumping at the start is enabled only when mBumpAtStart equals 1, while the end uses
            // the boolean mBumpAtEnd.
            boolean bumpEnabled = scroller.mBumpAtStart == 1;
            // Duration for all three branches, scaled by the global animation scale.
            float d = scroller.mAnimationScale * scroller.mTapScrollDuration;
            result = true;

            // Normal scroll
            if (withinNormalBounds) {
                scroller.setSelection(targetPosition);
                CarouselItem selection = items.get(scroller.mSelectedIndex);

                // Calculate the end-state of the scroller for the target item
                switch (UnboxedEnums.ordinal(scroller.mSelectionAlignment)) {
                    case 1:
                    case 2:
                        float u = selection.getU0();
                        scroller.mSelectionCursor = u + ((selection.getU1() - u) * 0.5f);
                        break;
                    default:
                        scroller.mSelectionCursor = selection.getU0();
                        break;
                }
                float dp = scroller.mSelectionCursor - scroller.mSelectionTarget;
                scroller.mScrollAnim = Arrive.transition(d, 0, dp, 0, scroller.mScrollAnim);
                // Jump to the initial scroll state
                scroller.mScrollPosition = scroller.mScrollAnim.update();
                // The newly selected view stops its focus animation and the adapter is told a tap
                // scroll has started.
                View v = scroller.getSelectedView();
                if (v instanceof DecoratedCoverView) {
                    ((DecoratedCoverView) v).stopFocusedAnimation();
                }
                if (scroller.mCarousel.getAdapter() != null) {
                    scroller.mCarousel.getAdapter()
                            .onCarouselTapScrollStart(scroller.mCarousel, v);
                }
            }
            // Bump scroll at the end
            else if ((targetPosition > items.size() - 1) && scroller.mBumpAtEnd &&
                    scroller.mBumpAnim == null) {
                CarouselItem item = items.get(scroller.mSelectedIndex);
                // dp is half the item's scaled size and -(dp/d) is passed as the fourth argument.
                // Example: size 200 and d 0.25 give -400. The bump starts only when none is
                // running.
                float dp = item.getScaledSize(item.mScale) * 0.5f;
                scroller.mBumpAnim = Arrive.transition(d, 0, 0, -(dp / d), scroller.mBumpAnim);
            }
            // Bump scroll at the start
            else if ((targetPosition < scroller.mFirstItemBoundaryIndex) && bumpEnabled &&
                    scroller.mBumpAnim == null) {
                CarouselItem item = items.get(scroller.mSelectedIndex);
                float dp = item.getScaledSize(item.mScale) * 0.5f;
                // The start bump mirrors the end bump with a positive value.
                scroller.mBumpAnim = Arrive.transition(d, 0, 0, dp / d, scroller.mBumpAnim);
            } else {
                // Out of bounds with no bump allowed, or a bump already running, returns false;
                // onKeyDown then passes the key to super.
                result = false;
            }
        }

        if (result) {
            requestUpdate();
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return result;
    }

    /**
     * @return the top-most {@link CarouselAdapter} attached to this view.
     */
    @Override
    public AdapterType getAdapter() {
        // Returns null while the stack is empty; the cast to AdapterType is unchecked.
        return (mAdapterStack.isEmpty() ? null : (AdapterType) mAdapterStack.peek().adapter);
    }

    /**
     * Sets the {@link CarouselAdapter} for this {@code CarouselView}. If an adapter is already
     * present it will be reset.
     * <p>
     * A DataSetObserver is registered on the new adapter to listen for changes to its data.
     * When this occurs, onAdapterChanged() will be called to give child classes an opportunity
     * to react to these changes.
     *
     * @param adapter the new adapter instance
     */
    @Override
    public void setAdapter(CarouselAdapter adapter) {
        AdapterType oldAdapter = getAdapter();
        // The same adapter only refreshes the visible items and leaves the stack as it is.
        if (oldAdapter == adapter) {
            mListChanged = true;
            mScroller.updateVisibleItems();
            requestUpdate();
        } else {
            // Request a layout when switching between empty and non-empty content
            if ((oldAdapter == null || oldAdapter.isEmpty()) && adapter != null && !adapter.isEmpty()
                    || oldAdapter != null && !oldAdapter.isEmpty() && (adapter == null || adapter.isEmpty())) {
                requestLayout();
            }
            // The stack is reset to a single entry recording the current selected index, and the
            // scroller then starts at index 0 with the mKeepViews setting.
            mAdapterStack.clear();
            mAdapterStack.push(new NestedState(adapter, getSelectedItemPosition()));
            setAdapterInternal(oldAdapter, adapter, mKeepViews, 0);
        }

    }

    public abstract OnCategoryChangeListener getOnCategoryChangeListener();

    public abstract void setOnCategoryChangeListener(OnCategoryChangeListener listener);

    public interface AlignmentAdjuster {
    }

    /**
     * Overrides {@link android.database.DataSetObserver} to notify this view when the underlying
     * dataset changes or is invalidated
     */
    public final class CarouselDataSetObserver extends DataSetObserver {

        @Override
        public final void onChanged() {
            // Adapter notifications call this on the notifying thread, which then runs
            // onAdapterChanged.
            onAdapterChanged();
        }

        @Override
        public final void onInvalidated() {
            // Invalidation is handled exactly like a change.
            onChanged();
        }
    }

    /**
     * The constructor relies on this order, with 0 as HORIZONTAL and 1 as VERTICAL; reordering the
     * constants changes what the orientation attribute means.
     */
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * One level of the adapter stack: the adapter is fixed, and selectedItem is written by
     * setSelection's same-index branch and read by popAdapter and getStackSaveState.
     */
    public final class NestedState {

        public final CarouselAdapter adapter;
        public int selectedItem;

        public NestedState(CarouselAdapter adapter, int selectedItem) {
            this.adapter = adapter;
            this.selectedItem = selectedItem;
        }
    }
}
