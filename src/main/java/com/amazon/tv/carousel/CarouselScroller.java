/*
 * Lays out a carousel's items along a main axis called U, with V as the cross axis, and animates
 * scrolling, focus scaling and edge flex between them. The scroller holds one CarouselItem per
 * adapter position and a selected index. Each drawItems call advances the animations, places the
 * selected item at the selection cursor, then walks outward in both directions placing neighbours
 * with blended spacing and scale, detaching views that fall out of range into per-view-type
 * recycle deques. longScroll starts a scroll that drawItems turns into one selection step per item
 * passed, and endLongScroll swaps it for a settling animation. onAdapterChanged rebuilds the item
 * list and must run before drawItems, which indexes mItems by mSelectedIndex; a shared
 * accessibility delegate maps item views back to indices.
 */
package com.amazon.tv.carousel;

import amazon.speech.simclient.event.UnboxedEnums;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;

import com.amazon.tv.animation.AccelerateAndCoast;
import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.animation.Decelerate;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.view.DecoratedCoverView;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.InvalidationHelper;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;

public final class CarouselScroller implements Releasable {

    // Look-and-feel configuration options configured from xml/styleable

    public float mSpacing = 20;
    /**
     * The constructor's default for this is the freshly read mSpacing, so both spacings match
     * unless this attribute is set.
     */
    public float mSelectedItemSpacing = 20;
    /**
     * When true, neighbours advance by their current scaled size, the selected item gets no
     * centering offset and no spacing correction of its layout cursors.
     */
    public boolean mConstantSpacing = false;
    /**
     * When true, neighbour views are created without a recycle deque and getUnusedViewsForItem
     * returns null, so detached views are not kept.
     */
    public boolean mNoRecycle = false;
    /**
     * Read by updateScale: when true, missing window focus does not stop the selected-scale state.
     */
    public boolean mIgnoreWindowFocusForScale = false;
    /**
     * Read by updateScale: when true, the carousel view's own focus is not required for the
     * selected-scale state.
     */
    public boolean mIgnoreFocusForScale = false;
    public float mSelectedItemScale = 1;
    public float mUnselectedItemScale; // Gets value from resource if not set from xml
    public float mAnimationScale; // Global animator duration scale on non-user builds, otherwise 1
    /**
     * Scale and scroll-settling animations use this multiplied by mAnimationScale as their
     * duration.
     */
    public float mTapScrollDuration = 0.25f;
    /**
     * longScroll divides this by mAnimationScale to get the coasting velocity, e.g. 700 with a
     * scale of 0.5 gives 1400.
     */
    public float mLongScrollSpeed = 700;
    public float mLongScrollTransitionDuration = 1.2f;
    /**
     * drawItems compares this with 1 (centering offset) and 3 (fill the viewport and apply a flex
     * offset); it is read from an enum ordinal in the constructor.
     */
    public int mSelectionAlignment = 1;
    public float mSelectionOffset = 0;
    public boolean mKeepLeftAligned = false;
    /**
     * The four flex paddings are blended by an item's select amount in getFlexU0 and getFlexU1 to
     * move the bounds the first and last items are held against.
     */
    public float mUnselectedFlexPaddingStart;
    public float mUnselectedFlexPaddingEnd;
    public float mSelectedFlexPaddingStart;
    public float mSelectedFlexPaddingEnd;
    /**
     * Cross-axis scale origin passed to every scaleView call.
     */
    public float mVScaleOrigin = 0.5f;
    /**
     * Set from a string attribute: "true" gives 1, "check_left_goes_back" gives 3, and any other
     * text gives 2 with a warning; an absent attribute keeps 2.
     */
    public int mBumpAtStart = 2;
    public boolean mBumpAtEnd = true;
    /**
     * -1 is kept whenever the matching attribute is absent.
     */
    public float mLeftFadingEdgeConstantStrength = -1;
    public float mRightFadingEdgeConstantStrength = -1;
    public float mTopFadingEdgeConstantStrength = -1;
    public float mBottomFadingEdgeConstantStrength = -1;
    /**
     * While true, drawItems returns at once and leaves all item positions untouched.
     */
    public boolean mExternalAnimation = false;

    // Internal variables for viewport and item positioning

    public final CarouselView<?> mCarousel;
    /**
     * Viewport bounds: placeItem copies mV0 and mV1 into every item, getFlexU0 and getFlexU1 start
     * from mU0 and mU1, and the neighbour loop keeps placing items while its cursor lies strictly
     * between mU0 and mU1.
     */
    public int mU0 = 0;
    public int mU1 = 0;
    public int mV0 = 0;
    public int mV1 = 0;
    /**
     * One CarouselItem per adapter position, rebuilt only in onAdapterChanged; entries are cast to
     * CarouselItem on every read.
     */
    public final ArrayList mItems = new ArrayList();
    /**
     * Holds the [first, second) index range laid out by the last drawItems; the detach step,
     * updateVisibleItems, release and onAdapterChanged all walk this range.
     */
    public final RegionOfInterest mRegionOfInterest = new RegionOfInterest();

    /**
     * Emptied at the start of every drawItems call.
     */
    public final LinkedList mDebugLines = new LinkedList();

    /**
     * One instance is shared by every laid-out item view while accessibility is enabled; it finds
     * a view's position by scanning mItems rather than storing it on the view.
     */
    public static final class ScrollerAccessibilityDelegate extends View.AccessibilityDelegate {

        public final CarouselScroller mScroller;

        public ScrollerAccessibilityDelegate(CarouselScroller scroller) {
            mScroller = scroller;
        }

        /**
         * Orientation ordinal 0 puts the index in the column and ordinal 1 in the row, each with
         * span 1; index 4 at ordinal 0 gives row 0, column 4. A view not found among the items
         * gets no collection info but is still marked clickable.
         */
        @Override
        public final void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(v, info);
            final int i = getViewIndex(v);
            if (i != -1) {
                final CarouselScroller scroller = mScroller;
                final int orientation = scroller.mCarousel.getOrientation().ordinal();
                int col = 0;
                int row = 0;
                switch (orientation) {
                    case 0:
                        col = i;
                        break;
                    case 1:
                        row = i;
                        break;
                }
                AccessibilityNodeInfo.CollectionItemInfo itemInfo =
                        AccessibilityNodeInfo.CollectionItemInfo.obtain(row, 1, col, 1, false, false);
                info.setCollectionItemInfo(itemInfo);
                info.setSelected(i == scroller.mSelectedIndex);
            }
            info.setClickable(true);
        }

        /**
         * Compares by identity against each item's current view, so a detached or foreign view
         * gives -1; cost grows with the item count.
         */
        public final int getViewIndex(View v) {
            final CarouselScroller scroller = mScroller;
            int count = scroller.mItems.size();
            for (int i = 0; i < count; i++) {
                if (((CarouselItem) scroller.mItems.get(i)).mView == v) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Select moves the carousel selection to the host's index. Click does so only when the
         * context is an Activity: it enters the carousel if needed, then feeds a synthetic
         * DPAD_CENTER down and up to the carousel, passing each to the activity only when the
         * carousel does not consume it, and finally reports a click event.
         */
        @Override
        public final boolean performAccessibilityAction(View host, int action, Bundle args) {
            final CarouselScroller scroller = mScroller;
            boolean handled = false;

            switch (action) {
                case AccessibilityNodeInfo.ACTION_SELECT:
                    final int i = getViewIndex(host);
                    scroller.mCarousel.setSelection(i);
                    handled = true;
                    break;
                case AccessibilityNodeInfo.ACTION_CLICK:
                    Context context = scroller.mCarousel.getContext();
                    if (context instanceof Activity) {
                        final int index = getViewIndex(host);
                        scroller.mCarousel.setSelection(index);
                        final Activity activity = (Activity) context;
                        final KeyEvent dpadCenterDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
                        final CarouselView carousel = scroller.mCarousel;

                        // Send DPAD_CENTER event
                        if (!carousel.mIsEntered) {
                            carousel.onEnter();
                        }
                        if (!carousel.onKeyDown(dpadCenterDown.getKeyCode(), dpadCenterDown)) {
                            activity.onKeyDown(dpadCenterDown.getKeyCode(), dpadCenterDown);
                        }
                        KeyEvent dpadCenterUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
                        if (!carousel.onKeyUp(dpadCenterUp.getKeyCode(), dpadCenterUp)) {
                            activity.onKeyUp(dpadCenterUp.getKeyCode(), dpadCenterUp);
                        }
                        host.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                        handled = true;
                    }
                    break;
                default:
                    break;
            }

            // Any other action, and a click outside an Activity, falls back to the platform's
            // default handling.
            if (!handled) {
                handled = super.performAccessibilityAction(host, action, args);
            }

            return handled;
        }
    }


    /**
     * Created last in the constructor and attached to item views by drawItems when accessibility
     * is enabled.
     */
    public final ScrollerAccessibilityDelegate mAccessibilityDelegate;

    // Recycling views

    public ArrayDeque<View>[] mUnusedViews;
    /**
     * Remembers which adapter class filled mUnusedViews; a different class makes
     * getUnusedViewsForItemAt start a fresh array, dropping recycled views of the old adapter.
     */
    public Class mAdapterClassForUnusedViews;

    // Selection (position and animation state)

    public int mSelectedIndex = 0;
    public int mSelectionTarget = 0; // Target viewport U position
    public int mSelectionAlign = 0; // Alignment passed to placeItem for the selected item (-1, 0 or 1)
    public float mSelectionCursor = 0; // Current selection U position (may be animated)
    public float mSelectionScaleOrigin = 0; // Horizontal scale origin of the selected item
    public float mSelectionFloat = 0; // Float selection from scroll offset
    public boolean mIsFocused = false; // Set by updateScale() when the carousel is entered and focused
    /**
     * Its update() returns the scroll position; drawItems shifts both cursors by the change since
     * mScrollPosition each frame.
     */
    public Animation mScrollAnim = null;
    /**
     * U position that moves toward mSelectionTarget as the scroll runs; passing it advances
     * mScrollIndex.
     */
    public float mScrollCursor = 0;
    public int mScrollIndex = 0; // Index of the item the scroll cursor is currently on
    public int mScrollDirection = 0; // -1 moving towards first item -- +1 moving towards last item -- 0 when idle
    public float mScrollPosition = 0; // Current scroll position (may be animated)
    public float mScrollDistance = 0; // Current distance between scroll (may be animated) and selection target
    /**
     * Raised in drawItems when the cursor steps to a new item without a reversal and cleared at
     * the end of the same call, so updateFlexOffset sees it for just that frame.
     */
    public boolean mScrollStarted = false;
    public boolean mLongScrolling = false; // True while a long scroll animation is running
    public boolean mFlexInterp = false; // Flex offset is interpolated between start and end values.
    /**
     * Endpoints of the flex interpolation; swapped when the scroll direction reverses so it runs
     * back the other way.
     */
    public float mFlexInterpStart = 0;
    public float mFlexInterpEnd = 0;
    public final float[] mStartCursor = new float[2]; // Start and end U of the selected item, used as layout cursors for its neighbours
    /**
     * Scale origin per direction: items before the selection use 1 and items after use 0.
     */
    public final float[] mScaleOrigin = new float[2];
    /**
     * Lower limit checked by longScroll, isScrollCursorPastSelectionTarget and the flex bounds.
     */
    public int mFirstItemBoundaryIndex = 0; // Lowest index a scroll may reach

    // Animation state

    public boolean mScaleSelection = false;

    /**
     * Animates the item scale between the unselected and selected values when focus changes;
     * updateScale creates, retargets and releases it.
     */
    public Arrive mScaleAnim = null;
    /**
     * Its value is added to the flex offset each frame until it completes, then it is released.
     */
    public Arrive mBumpAnim = null;

    /**
     * Reads the styled attributes by index. Order matters: mSpacing is read before
     * mSelectedItemSpacing, whose default is the new mSpacing, and mAnimationScale is set before
     * the tap duration default uses it.
     */
    public CarouselScroller(CarouselView<?> carouselView, TypedArray styledAttributes) {

        mCarousel = carouselView;

        mSpacing = styledAttributes.getDimension(34, mSpacing);
        mSelectedItemSpacing = styledAttributes.getDimension(31, mSpacing);
        mConstantSpacing = styledAttributes.getBoolean(1, false);
        mNoRecycle = styledAttributes.getBoolean(23, false);
        mIgnoreWindowFocusForScale = styledAttributes.getBoolean(11, mIgnoreWindowFocusForScale);
        mIgnoreFocusForScale = styledAttributes.getBoolean(10, mIgnoreFocusForScale);
        mSelectedItemScale = styledAttributes.getFloat(30, mSelectedItemScale);

        // Non-user builds honour the global animator duration scale.
        if (!Utils.isUserBuild()) {
            mAnimationScale = Settings.Global.getFloat(carouselView.getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        }
        else {
            mAnimationScale = 1.0f;
        }

        TypedValue outValue = new TypedValue();
        // The unselected scale default comes from a resource value, used only when the attribute
        // is absent.
        carouselView.getResources().getValue(R.string.carousel_unselected_item_scale, outValue, true);
        mUnselectedItemScale = styledAttributes.getFloat(38, outValue.getFloat());
        mTapScrollDuration = styledAttributes.getFloat(36, 0.25f * mAnimationScale);
        mLongScrollSpeed = styledAttributes.getFloat(18, mLongScrollSpeed);
        mLongScrollTransitionDuration = styledAttributes.getFloat(20, mLongScrollTransitionDuration);
        mUnselectedFlexPaddingStart = styledAttributes.getDimension(9, mUnselectedFlexPaddingStart);
        mUnselectedFlexPaddingEnd = styledAttributes.getDimension(7, mUnselectedFlexPaddingEnd);
        mSelectedFlexPaddingStart = styledAttributes.getDimension(8, mSelectedFlexPaddingStart);
        mSelectedFlexPaddingEnd = styledAttributes.getDimension(6, mSelectedFlexPaddingEnd);
        mVScaleOrigin = styledAttributes.getFloat(39, 0.5f);
        // The attribute holds the ordinal of the selection alignment
        mSelectionAlignment = UnboxedEnums.values(3)[styledAttributes.getInteger(32,
                UnboxedEnums.ordinal(1))];
        mSelectionOffset = styledAttributes.getDimension(33, mSelectionOffset);
        mKeepLeftAligned = styledAttributes.getBoolean(13, mKeepLeftAligned);
        mBumpAtEnd = styledAttributes.getBoolean(3, mBumpAtEnd);
        String s = styledAttributes.getString(4);
        // An absent attribute leaves mBumpAtStart at its default.
        if (s != null) {
            if (s.equals("true")) {
                mBumpAtStart = 1;
            }
            else if (s.equals("check_left_goes_back")) {
                mBumpAtStart = 3;
            } else {
                Log.w("CarouselScroller", "Unknown enable_bump_at_start carousel attribute value: " + s +
                        ". Acceptable values are true, false, and check_left_goes_back");
                mBumpAtStart = 2;
            }
        }
        mLeftFadingEdgeConstantStrength = styledAttributes.getFloat(14, mLeftFadingEdgeConstantStrength);
        mRightFadingEdgeConstantStrength = styledAttributes.getFloat(26, mRightFadingEdgeConstantStrength);
        mTopFadingEdgeConstantStrength = styledAttributes.getFloat(37, mTopFadingEdgeConstantStrength);
        mBottomFadingEdgeConstantStrength = styledAttributes.getFloat(0, mBottomFadingEdgeConstantStrength);
        // Built last so it sees a fully configured scroller.
        mAccessibilityDelegate = new ScrollerAccessibilityDelegate(this);
    }

    /**
     * Clamps into [0, size-1]: with 10 items, 12 gives 9 and -3 gives 0; with no items, min gives
     * -1 and max lifts it to 0. The adapter hears about the unselected view before mSelectedIndex
     * changes, so getSelectedView still returns the old view at that point.
     */
    public final void setSelection(int index) {
        // Clamp selection to within adapter count
        index = Math.max(0, Math.min(mItems.size() - 1, index));
        if (mSelectedIndex != index && mCarousel.getAdapter() != null) {
            mCarousel.getAdapter().onCarouselItemUnSelected(mCarousel, getSelectedView(), mSelectedIndex);
        }

        AccessibilityManager am =
                (AccessibilityManager) mCarousel.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityEnabled = am != null && am.isEnabled();

        // Content-change events go to both the old and the new selected view so services refresh
        // both states.
        if (accessibilityEnabled) {
            View previousSelection = getSelectedView();
            if (previousSelection != null) {
                previousSelection.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            }
        }

        mSelectedIndex = index;
        // Propagate the selection to the carousel view
        mCarousel.setSelection(mSelectedIndex);

        if (accessibilityEnabled) {
            View selection = getSelectedView();
            if (selection != null) {
                selection.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            }
            mCarousel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    public final View getSelectedView() {
        return getViewByIndex(mSelectedIndex);
    }

    /**
     * Returns null for an index outside the list or for an item whose view is not created.
     */
    public final View getViewByIndex(int index) {
        if (index >= 0 && index < mItems.size()) {
            return ((CarouselItem) mItems.get(index)).mView;
        }
        return null;
    }

    // Advances the scroll and scale animations, then creates, scales and lays out the selected
    // item and its neighbours. Items leaving the visible range are detached and region of
    // interest listeners are notified when that range changes.
    public final void drawItems() {
        mDebugLines.clear();

        // Nothing to draw without items or while an external animation drives the layout
        if (mItems.size() == 0 || mExternalAnimation) {
            return;
        }

        // Cache fields as local variables
        final ArrayList items = mItems;
        final CarouselView carousel = mCarousel;
        final int selectionAlignment = mSelectionAlignment;

        // Update scroll state first
        float dt = 0;
        // The scroll block runs only while a scroll animation exists; with none, dt stays 0 and
        // the selection float equals mScrollIndex.
        if (mScrollAnim != null) {
            // Compute new scroll position
            final float last = mScrollPosition;
            final float current = mScrollAnim.update();

            // Shift everything after scroll position update
            mScrollCursor -= current - last;
            mSelectionCursor -= current - last;
            mScrollPosition = current;

            // Update scroll direction variable when necessary
            boolean directionWasReversed = false;
            // Direction follows the sign of the position change, e.g. 100 to 110 gives +1; a
            // reversal is counted only when a previous direction was set.
            if (last != current) {
                final int direction = current < last ? -1 : +1;
                directionWasReversed = mScrollDirection != 0 && mScrollDirection != direction;
                mScrollDirection = direction;
            }

            // On completion resetScroll snaps both cursors to the target, then exactly one of the
            // long or tap end callbacks fires depending on mLongScrolling.
            if (mScrollAnim.isComplete()) {
                // Scroll finished
                resetScroll();
                if (mLongScrolling) {
                    mLongScrolling = false;
                    if (carousel.getAdapter() != null) {
                        carousel.getAdapter().onCarouselLongScrollEnd(carousel);
                    }
                }
                else {
                    if (carousel.getAdapter() != null) {
                        carousel.getAdapter().onCarouselTapScrollEnd(carousel, getSelectedView());
                    }
                }
            } else if (mLongScrolling || mScrollIndex != mSelectedIndex) {
                // The boundary checks inside this test keep mScrollIndex within
                // [mFirstItemBoundaryIndex, size-1] after the step, so the get below stays in
                // range.
                if(isScrollCursorPastSelectionTarget()) {
                    // Find the next/previous allowable item and get its starting position
                    mScrollIndex += mScrollDirection;
                    final CarouselItem next = (CarouselItem) items.get(mScrollIndex);
                    float minU;
                    switch (UnboxedEnums.ordinal(selectionAlignment)) {
                        case 1:
                        case 2:
                            // For ordinals 1 and 2 the next item's midpoint is used, e.g. U0 200
                            // and U1 300 give 250; otherwise its start.
                            minU = next.getU0() + 0.5f * (next.getU1() - next.getU0());
                            break;
                        default:
                            minU = next.getU0();
                            break;
                    }

                    // Shift by this frame's scroll delta
                    minU -= current - last;
                    // The next item's U comes from its previous-frame layout, so it is shifted by
                    // this frame's delta to match the cursors already shifted above.
                    mScrollCursor = minU;

                    // If we have moved passed the selection target for this interval then we
                    // clamp to the selection target immediately (this will happen in cases where
                    // the next item we are scrolling to has not been created)
                    if (isScrollCursorPastSelectionTarget() || next.mView == null) {
                        // Snapping sets the distance to 0, which makes dt 0 below instead of
                        // dividing by zero.
                        mScrollCursor = mSelectionCursor = mSelectionTarget;
                        mScrollDistance = 0;
                    }
                    //
                    // Handle reversal of scroll direction, either reverse or capture the current
                    // scroll position as the base for animating to the new scroll position
                    if (directionWasReversed) {
                        // Negating the distance keeps dt on the same scale while the cursor heads
                        // back toward the old item.
                        mScrollDistance *= -1;
                        // Swap interp start/end since direction changed
                        float t = mFlexInterpEnd;
                        mFlexInterpEnd = mFlexInterpStart;
                        mFlexInterpStart = t;
                    } else {
                        // Captured distance becomes the denominator of dt for this step;
                        // mScrollStarted tells updateFlexOffset a new step began this frame.
                        mScrollDistance = mScrollCursor - mSelectionTarget;
                        mScrollStarted = true;
                        mFlexInterp = false;
                    }

                    // A long scroll changes the real selection at every item it passes and stops
                    // itself at either end of the allowed range.
                    if (mLongScrolling) {
                        setSelection(mScrollIndex);
                        // Update target cursor position to match current selection.
                        mSelectionCursor = mScrollCursor;
                        // If we reached a boundary then stop scrolling
                        if (mSelectedIndex == mFirstItemBoundaryIndex || mSelectedIndex == items.size()-1) {
                            endLongScroll();
                        }
                    }
                }
            }

            // dt runs from -direction at the start of a step to 0 at the target: with distance
            // 120, cursor 30 past target and direction +1, dt is -0.25, so the selection float is
            // mScrollIndex - 0.25.
            dt = mScrollDistance != 0 ? -mScrollDirection * (mScrollCursor - mSelectionTarget) / mScrollDistance : 0;
        }

        // Update visual state of items
        final float scale = updateScale();

        // Update selection float
        mSelectionFloat = mScrollIndex + dt;

        // If we are selected or transitioning to selection, this is 1
        // If we are unselected or transitioning to unselection, this is 0
        float selectionScaleAlpha = mIsFocused ? 1.0f : 0.0f;

        // Normalises the animated scale: selected 1.2, unselected 1.0 and scale 1.1 give 0.5;
        // equal scales keep the focus-based 0 or 1.
        if (mSelectedItemScale != mUnselectedItemScale) {
            selectionScaleAlpha = (scale - mUnselectedItemScale) / (mSelectedItemScale - mUnselectedItemScale);
        }

        //
        // Update item layout positions
        //

        // Visible range [vs, ve)
        int vs = mSelectedIndex;
        // The visible range starts as just the selected item and is widened by the two neighbour
        // loops.
        int ve = mSelectedIndex + 1;
        final RegionOfInterest roi = mRegionOfInterest;
        // Decremented again at the notification check; listeners run only when the count drops
        // back to zero.
        roi.mNumberOfTransactions += 1;

        //
        // Create and layout selected item
        //

        CarouselItem item = (CarouselItem) items.get(mSelectedIndex);

        // Compute positional transitions of focus
        // `selectAmountAbs` is 1 when we arrive at the target and 0 when we have transitioned away from the current target
        final float selectAmountAbs = 1.0f - Math.min(1.0f, Math.abs(mSelectedIndex - mScrollIndex - dt));
        // selectAmountAbs example: selected 5, scroll index 5, dt -0.25 gives 0.75, so the scale
        // is three quarters of the way from unselected to the current scale.
        final float unselectedItemScale = mUnselectedItemScale;
        final float targetItemScale = unselectedItemScale + selectAmountAbs * (scale - unselectedItemScale);
        final float selectAmount;
        // Equal scales would divide by zero, so the item counts as fully selected.
        if (mSelectedItemScale == mUnselectedItemScale) {
            selectAmount = 1.0f;
        }
        else {
            selectAmount = (targetItemScale - unselectedItemScale) / (mSelectedItemScale - mUnselectedItemScale);
        }

        // Create selected item
        item.createView(mSelectedIndex, getUnusedViewsForItemAt(mSelectedIndex), mCarousel.mIsEntered, selectAmount, selectionScaleAlpha);
        // Set selected item scale
        item.scaleView(targetItemScale, mSelectionScaleOrigin, mVScaleOrigin);

        // Compute desired layout position
        final float startCursor;
        float layoutSpacingOffsetToCenter = 0;
        // The centering offset applies only when not kept left-aligned, alignment is 1 and spacing
        // is not constant; it is 0 once selection scaling has settled, otherwise half the gap
        // between fully selected and current size, e.g. 240 and 200 give 20.
        if (!mKeepLeftAligned && selectionAlignment == 1 && !mConstantSpacing) {
            // Apply an offset to center the selected item. The offset is half the difference between the
            // scaled size of the selected item when fully selected and its current scaled size.
            float sizeOffsetToCenter = mScaleSelection && mScaleAnim == null ? 0.0f : 0.5f;
            sizeOffsetToCenter *= item.getScaledSize(mSelectedItemScale) - item.getScaledSize(item.mScale);
            layoutSpacingOffsetToCenter = sizeOffsetToCenter;
        }
        startCursor = mSelectionCursor + layoutSpacingOffsetToCenter;

        // Position the selected item
        placeItem(item, startCursor, mSelectionAlign);

        // Set up accessibility delegate.

        final AccessibilityManager am =
                (AccessibilityManager) carousel.getContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
        final boolean accessibilityEnabled = am != null && am.isEnabled();

        ScrollerAccessibilityDelegate accessibilityDelegate = mAccessibilityDelegate;
        // Delegates are attached only while accessibility is enabled; views are not reset when it
        // is turned off.
        if (accessibilityEnabled) {
            View cellView = item.mView;
            if (cellView != null) {
                cellView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                cellView.setAccessibilityDelegate(accessibilityDelegate);
            }
        }

        // Compute selected item min and max offsets
        float correctionU0 = mConstantSpacing ? 0 : item.mSpacing * selectAmount;
        mStartCursor[0] = item.getU0() + correctionU0;
        mStartCursor[1] = item.getU1() - correctionU0;

        mScaleOrigin[0] = 1;
        mScaleOrigin[1] = 0;

        //
        // Layout items in desired direction using minimum allowable spacing
        //
        final int startItemIndex = Math.max(0, Math.min(mScrollIndex, mSelectedIndex) - 1);
        int endItemIndex = Math.min(items.size() - 1, Math.max(mScrollIndex, mSelectedIndex) + 1);
        // Vertical carousels lay out one more item past the end
        if (!carousel.mHorizontal) {
            endItemIndex = Math.min(items.size() - 1, endItemIndex + 1);
        }
        // extentU adds up the U length covered; viewportExtentU is 0 unless alignment is 3, so
        // only then must the loop fill the viewport.
        float extentU = mStartCursor[1] - mStartCursor[0];
        final float viewportExtentU = selectionAlignment != 3 ? 0 : mU1 - mU0;
        // j is -1 for items before the selection and +1 for items after; k picks the matching
        // cursor and scale origin.
        for (int j = -1; j <= 1; j += 2) {
            final int k = Math.max(0, j);
            // The first gap uses spacing blended by the selected item's amount; each later gap is
            // the larger of the previous and current item's spacing.
            float bumpMidpointU = mSelectedItemSpacing * selectAmount + mSpacing * (1.0f - selectAmount);
            float pos = mStartCursor[k];

            int i = mSelectedIndex + j;
            // Keeps going while inside the index range, the viewport is not yet filled, or the
            // cursor is still within the viewport; list ends stop it through the break.
            for (; i >= startItemIndex && i <= endItemIndex || extentU < viewportExtentU || pos > mU0 && pos < mU1; i += j) {
                if (i < 0 || i >= items.size()) {
                    break;
                }

                // Get the item
                item = (CarouselItem) items.get(i);

                // Compute item spacing and scale
                final float iterSelectAmountAbs = 1.0f - Math.min(1.0f, Math.abs(i - mScrollIndex - dt));
                // Worked case with dt -0.25: the item after the scroll index gets amount 0, the
                // one before gets 0.25, so its spacing is a quarter selected spacing and three
                // quarters normal spacing.
                final float spacing = iterSelectAmountAbs * mSelectedItemSpacing + (1.0f - iterSelectAmountAbs) * mSpacing;
                final float targetU = pos + j * Math.max(bumpMidpointU, spacing);
                bumpMidpointU = spacing;
                float tScale = unselectedItemScale + iterSelectAmountAbs * (scale - unselectedItemScale);

                // Create item, reusing a recycled view unless recycling is disabled
                item.createView(i, mNoRecycle ? null : getUnusedViewsForItemAt(i), false, iterSelectAmountAbs, selectionScaleAlpha);
                // Compute layout scale
                item.scaleView(tScale, mScaleOrigin[k], mVScaleOrigin);

                float cs = item.getScaledSize(item.mScale);
                float extent;
                // Without constant spacing the item is placed as if unselected, shifted by half
                // its growth, and the cursor advances by the unselected size, so neighbours do not
                // move as scales animate; growth of 20 with j +1 shifts it back 10.
                if (!mConstantSpacing) {
                    float us = item.getScaledSize(unselectedItemScale);
                    placeItem(item, targetU - 0.5f * j * (cs - us), j);
                    extent = j * us;
                } else {
                    extent = j * cs;
                    placeItem(item, targetU, j);
                }

                pos = targetU + extent;
                extentU += Math.abs(extent);

                if (accessibilityEnabled) {
                    View cellView = item.mView;
                    if (cellView != null) {
                        cellView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        cellView.setAccessibilityDelegate(accessibilityDelegate);
                    }
                }
            }

            // After each loop i is the first index not placed, so e.g. a backward stop at 2 gives
            // vs 3 and a forward stop at 9 gives an exclusive ve of 9.
            vs = Math.min(vs, i + 1);
            ve = Math.max(ve, i);
        }

        // Compute flex offset of first and last item based on current viewport dimensions
        float flexOffset = selectionAlignment != 3 ? 0 : updateFlexOffset(vs, ve);

        // Compute bump offset
        if (mBumpAnim != null) {
            // The bump animation only adds to the flex offset and is freed in the frame it
            // completes.
            flexOffset += mBumpAnim.update();
            if (mBumpAnim.isComplete()) {
                mBumpAnim.release();
                mBumpAnim = null;
            }
        }

        // Detach views that left the visible range
        int ra = Math.min(items.size(), roi.second);
        int rb = Math.max(0, roi.first);
        for (int k = rb; k < ra; k++) {
            if (k < vs || k >= ve) {
                item = (CarouselItem) items.get(k);
                item.detachView(getUnusedViewsForItem(item));
            }
        }

        // Lay out the visible items shifted by the flex offset
        InvalidationHelper.setProperty(false);
        // finally restores the helper's property even if a layout throws.
        try {
            for (int k = vs; k < ve; k++) {
                item = (CarouselItem) items.get(k);
                if (item.getU1() > mU0 || item.getU0() < mU1) {
                    // The flex offset is applied only around layoutView; stored U values stay
                    // unshifted because updateFlexOffset and the next frame read them.
                    item.mU0 += flexOffset;
                    item.mU1 += flexOffset;

                    // Do layout
                    item.layoutView();

                    // Restore the unshifted positions
                    item.mU0 -= flexOffset;
                    item.mU1 -= flexOffset;
                }
            }
        } finally {
            InvalidationHelper.setProperty(true);
        }

        // Notify region of interest listeners if the RoI changed
        if ((roi.mNumberOfTransactions > 0) && (--roi.mNumberOfTransactions == 0) && (vs != roi.first || ve != roi.second)) {
            // Listeners get the new first visible index before the stored range changes, so they
            // can compare it with the old one.
            ArrayList listeners = roi.listeners;
            final int ls = listeners.size();
            for(int k=0; k < ls; k++) {
                RegionOfInterestListener listener = (RegionOfInterestListener) listeners.get(k);
                listener.onRegionOfInterestChanged(vs);
            }

            // Update region of interest
            roi.first = vs;
            roi.second = ve;
        }

        // Clears the per-frame step flag raised by the scroll block.
        mScrollStarted = false;
    }

    /**
     * Stores the endpoints and evaluates at once; with mFlexInterp set, updateFlexOffset takes its
     * interpolation branch and ignores its arguments.
     */
    public final float startFlexInterp(float start, float end) {
        // Save interp params
        mFlexInterpStart = start;
        mFlexInterpEnd = end;
        mFlexInterp = true;

        return updateFlexOffset(0, 0);
    }

    /**
     * area and region are the visible range bounds. While interpolating, k is 1 - (cursor -
     * target) / distance: distance 100 with 40 left gives 0.6, so the result is 60% of the way
     * from start to end; it stops at the end once the scroll ends or k passes 1.
     */
    public final float updateFlexOffset(int area, int region) {
        //
        // Check if already interpolating to flex offset
        //
        if (mFlexInterp) {
            float k = 1.0f - ((mScrollCursor - mSelectionTarget) / mScrollDistance);
            if (mScrollAnim == null || (k > 1.0f)) {
                mFlexInterp = false;

                return mFlexInterpEnd;
            }

            return mFlexInterpStart + (mFlexInterpEnd - mFlexInterpStart) * k;
        }
        // Otherwise computes an offset that holds the first and last items against their padded
        // bounds.
        final ArrayList items = mItems;
        CarouselItem first = (CarouselItem) items.get(0);
        CarouselItem last = (CarouselItem) items.get(items.size() - 1);
        float minU = first.getU0();
        float maxU = last.getU1();

        //
        // The first and last items only constrain the offset when they are in the visible range
        //
        final boolean constrainMinU = area <= 0 && first.mView != null;
        final boolean constrainMaxU = region >= items.size() && last.mView != null;

        // Adjust min and max boundaries by the flex padding of the first and last items' selection state
        float lowerBoundU = getFlexU0(constrainMinU ? first.mSelectAmount : 0);
        float upperBoundU = getFlexU1(constrainMaxU ? last.mSelectAmount : 0);

        float minFlexOffset;

        if (constrainMinU) {
            // A gap before the first item gives a negative offset, e.g. bound 50 and start 80 give
            // -30; if a step just began and the scroll would carry it past the fully selected
            // bound, the offset is instead faded from -30 to 0.
            if (minU > lowerBoundU) {
                float potentialLowerBoundU = getFlexU0(1.0f);
                if (mScrollStarted && (minU - mScrollDistance) < potentialLowerBoundU && (!constrainMaxU || (maxU - mScrollDistance) > upperBoundU)) {
                    return startFlexInterp(lowerBoundU - minU,0);
                }
                return lowerBoundU - minU;
            }

            // With gaps at both ends the two corrections are blended by selection position: 5
            // items at selection float 2 give k 0.5.
            if (constrainMaxU && maxU < upperBoundU && first.getU1() > lowerBoundU) {
                // Items before first item can't fill gap before first item
                // Now we must linearly interpolate between flex offsets
                int n = items.size();
                float k = n > 1 ? mSelectionFloat / (n - 1) : 0;

                return (1.0f - k) * (lowerBoundU - minU) + k * (upperBoundU - maxU);
            }

            // Start of the first item when fully selected
            minU = first.getU0() + 0.5f * (first.getU1() - first.getU0()) - 0.5f * first.getScaledSize(mSelectedItemScale);

            // At the first allowed index the bound uses full selected padding.
            float startBoundU = lowerBoundU;
            if (mSelectedIndex == mFirstItemBoundaryIndex) {
                startBoundU = getFlexU0(1.0f);
            }

            // If the coming step would leave the first item short of the bound, a fade from 0
            // starts.
            if (mScrollStarted && (minU - mScrollDistance) > startBoundU) {
                return startFlexInterp( 0,startBoundU - minU + mScrollDistance);
            }

            // Caps any end-side offset at -U0 of the first item; without a start constraint there
            // is no cap.
            minFlexOffset = -first.getU0();
        }
        else {
            minFlexOffset = Float.MAX_VALUE;
        }

        if (constrainMaxU) {
            // A gap after the last item pushes items forward by the gap, e.g. bound 1000 and end
            // 950 give 50, capped by minFlexOffset.
            if (maxU < upperBoundU) {
                float potentialUpperBoundU = getFlexU1(0.0f);
                float flexOffset = Math.min(minFlexOffset, upperBoundU - maxU);
                if (mScrollStarted && (maxU - mScrollDistance) > potentialUpperBoundU && (!constrainMinU || (minU - mScrollDistance) < lowerBoundU)) {
                    return startFlexInterp(flexOffset,0);
                }
                return flexOffset;
            }

            // End of the last item when fully selected
            float selectedMaxU = last.getU0() + 0.5f * (last.getU1() - last.getU0()) + 0.5f * last.getScaledSize(mSelectedItemScale);

            // With the last item selected, the bound uses full selected padding.
            if (mSelectedIndex == mItems.size() - 1) {
                upperBoundU = getFlexU1(1.0f);
            }

            // Starts a fade toward the offset that keeps the fully selected last item at the bound
            // once the step finishes.
            if (mScrollStarted && (selectedMaxU - mScrollDistance) < upperBoundU) {
                float endOffset = upperBoundU - selectedMaxU + mScrollDistance;
                return startFlexInterp(0, Math.min(minFlexOffset + endOffset, endOffset));
            }
        }

        // No constraint applies, so no shift.
        return 0;
    }

    /**
     * Example: mU0 0, left padding 40, selected start 10, unselected start 30, select amount 0.5
     * gives 0 - 40 + 5 + 15 = -20.
     */
    public final float getFlexU0(float selectAmount) {
        final Rect flexPadding = mCarousel.getChildPadding();
        float flexU0;

        flexU0 = (mCarousel.mHorizontal ? flexPadding.left : flexPadding.top);
        flexU0 = mU0 - flexU0 + selectAmount * mSelectedFlexPaddingStart + (1 - selectAmount) * mUnselectedFlexPaddingStart;

        return flexU0;
    }

    /**
     * Mirrors getFlexU0 at the end: the child padding extends past mU1 and the blended end padding
     * pulls the bound back in.
     */
    public final float getFlexU1(float selectAmount) {
        Rect flexPadding = mCarousel.getChildPadding();
        float flexU1;

        flexU1 = (mCarousel.mHorizontal ? flexPadding.right : flexPadding.bottom);
        flexU1 = mU1 + flexU1 - (selectAmount * mSelectedFlexPaddingEnd + (1 - selectAmount) * mUnselectedFlexPaddingEnd);

        return flexU1;
    }

    // Find the recycled views matching the passed item's view type
    public final ArrayDeque getUnusedViewsForItem(CarouselItem item) {
        // A view type of -1 means no recycling for that item.
        final int type = item.mViewType;
        if (mNoRecycle || type == -1 || mUnusedViews == null) {
            return null;
        } else {
            return mUnusedViews[type];
        }
    }

    /**
     * The adapter contract keeps item view types below getViewTypeCount, which sizes the array (at
     * least 1); deques are created on first use per type.
     */
    public final ArrayDeque getUnusedViewsForItemAt(int index) {
        final BaseAdapter adapter = mCarousel.getAdapter();

        if (adapter == null) {
            return null;
        }
        final int type = adapter.getItemViewType(index);
        if (type == -1) {
            return null;
        }

        final int typeCount = adapter.getViewTypeCount();
        final Class klass = adapter.getClass();

        // A new adapter class discards the whole recycle array.
        if (mUnusedViews == null || !klass.equals(mAdapterClassForUnusedViews)) {
            mUnusedViews = new ArrayDeque[typeCount > 0 ? typeCount : 1];
        }
        mAdapterClassForUnusedViews = klass;

        if (mUnusedViews[type] == null) {
            mUnusedViews[type] = new ArrayDeque();
        }

        return mUnusedViews[type];
    }

    /**
     * Refuses, returning false, when the next index falls outside [mFirstItemBoundaryIndex,
     * size-1]; otherwise it reports any running long scroll as ended, replaces the scroll
     * animation and takes its first position so the next drawItems has a base.
     */
    public final boolean longScroll(int direction) {
        int newIndex = mSelectedIndex + direction;
        if (newIndex < mFirstItemBoundaryIndex || newIndex > mItems.size()-1) {
            return false;
        }

        final float jumpSpeed = mLongScrollSpeed / mAnimationScale;
        final float velocity = direction * jumpSpeed;

        CarouselView<?> carousel = mCarousel;

        // A long scroll still in progress is reported as ended before a new one starts.
        if (carousel.getAdapter() != null && mScrollAnim != null && mLongScrolling) {
            carousel.getAdapter().onCarouselLongScrollEnd(carousel);
        }

        if (mScrollAnim != null) {
            mScrollAnim.release();
            mScrollAnim = null;
        }

        mScrollAnim = new AccelerateAndCoast(mLongScrollTransitionDuration * mAnimationScale, velocity, null);
        mScrollPosition = mScrollAnim.update();

        mLongScrolling = true;

        if (carousel.getAdapter() != null) {
            carousel.getAdapter().onCarouselLongScrollStart(carousel);
        }

        return true;
    }

    /**
     * No-op unless long scrolling. The remaining cursor distance is passed as the first argument
     * of the settle animation; if it would take longer than the tap duration, a fixed-length
     * arrive is used. mLongScrolling stays set, so drawItems fires the long-scroll end when this
     * finishes.
     */
    public final void endLongScroll(){
        if (!mLongScrolling) {
            return;
        }

        final float velocity = mSelectionCursor - mSelectionTarget;

        final float initialVelocity = mScrollAnim == null ? 0 : mScrollAnim.initialVelocity();
        final Decelerate scrollAnim = Decelerate.transition(velocity, initialVelocity);
        if (mScrollAnim != null) {
            mScrollAnim.release();
            mScrollAnim = null;
        }

        float duration = mAnimationScale * mTapScrollDuration;
        if (scrollAnim.mDuration <= duration) {
            mScrollAnim = scrollAnim;
        }
        else {
            // Need to slow down
            scrollAnim.release();
            mScrollAnim = Arrive.transition(duration, 0, velocity, initialVelocity, mScrollAnim);
        }

        mScrollPosition = mScrollAnim.update();
    }

    /**
     * Snaps scroll state to the selection: both cursors sit on the target and the scroll index
     * equals the selected index.
     */
    public final void resetScroll() {
        if (mScrollAnim != null) {
            mScrollAnim.release();
            mScrollAnim = null;
        }
        mScrollIndex = mSelectedIndex;
        mScrollDirection = 0;
        mScrollCursor = mSelectionTarget;
        mSelectionCursor = mSelectionTarget;
        View selected = getSelectedView();
        if(selected instanceof DecoratedCoverView) {
            ((DecoratedCoverView)selected).playFocusedAnimation();
        }
    }

    // Checks to see if the scroll cursor is passed the selection target given the current direction
    public final boolean isScrollCursorPastSelectionTarget() {
        // The 0.001 tolerance ignores float noise; the index guards make this false at the range
        // ends, so drawItems never steps past them.
        return mScrollDirection < 0 && mScrollCursor > mSelectionTarget + 0.001f && mScrollIndex > mFirstItemBoundaryIndex ||
                mScrollDirection > 0 && mScrollCursor < mSelectionTarget - 0.001f && mScrollIndex < mItems.size() - 1;
    }

    /**
     * Focus needs the carousel entered plus view and window focus unless each is ignored. A change
     * starts a transition, retargeted from the current value with its velocity carried over; when
     * the carousel is not shown the flag flips without animation, so the scale jumps.
     */
    public final float updateScale() {
        final CarouselView<?> carousel = mCarousel;

        mIsFocused = carousel.mIsEntered &&
                (mIgnoreFocusForScale || carousel.isFocused()) &&
                (mIgnoreWindowFocusForScale || carousel.hasWindowFocus());

        if (mScaleSelection != mIsFocused) {
            if (carousel.isShown()) {
                float selected = mSelectedItemScale;
                float unselected = mUnselectedItemScale;

                float start = mIsFocused ? unselected : selected;
                float end = mIsFocused ? selected : unselected;

                // If we have already started the scale transition, retarget it
                if (mScaleAnim != null) {
                    start = mScaleAnim.update();
                }

                mScaleAnim = Arrive.transition(mAnimationScale * mTapScrollDuration, start, end, mScaleAnim == null ? 0 : mScaleAnim.initialVelocity(), mScaleAnim);
            }

            mScaleSelection = mIsFocused;
        }

        float nextScale = mScaleSelection ? mSelectedItemScale : mUnselectedItemScale;
        if (mScaleAnim != null) {
            // If animation isn't complete, just compute the next scale
            nextScale = mScaleAnim.update();

            if (mScaleAnim.isComplete()) {
                // If it is just finished then finalize the animation
                mScaleAnim.release();
                mScaleAnim = null;
            }
        }

        return nextScale;
    }

    /**
     * Clamps the range to the item count first, then asks the adapter to refresh each created view
     * and marks its sizes for recomputation.
     */
    public final void updateVisibleItems() {
        final ArrayList items = mItems;
        final int count = items.size();
        final RegionOfInterest roi = mRegionOfInterest;

        roi.clamp(count);

        for (int position = roi.first; position < roi.second; position++) {
            CarouselItem item = (CarouselItem) items.get(position);
            View current = item.mView;
            if (current != null) {
                item.mAdapter.onCarouselItemUpdate(item.mCarousel, current, position);
                item.mComputedSizes = false;
            }
        }
    }

    /**
     * Align -1 ends the item at pos, 0 centres it, 1 starts it at pos, with side padding scaled by
     * the item's scale; length 200 at pos 500 with align 0 gives 400..600. Any other align leaves
     * 0..0. The V span is always the viewport's.
     */
    public final void placeItem(CarouselItem item, float pos, int align) {
        final float length = item.getMeasuredUSize();
        final CarouselView carousel = item.mCarousel;
        float minU = 0;
        float maxU = 0;

        switch(align) {
            case -1:
                float pp = carousel.mHorizontal ? carousel.getChildPadding().right : carousel.getChildPadding().bottom;
                pp *= item.mScale;

                minU = pos - length + pp;
                maxU = pos + pp;
                break;
            case 0:
                float uo = 0.5f * length;
                minU = pos - uo;
                maxU = pos + uo;
                break;
            case 1:
                float pvp = carousel.mHorizontal ? carousel.getChildPadding().left : carousel.getChildPadding().top;
                pvp *= item.mScale;

                maxU = pos + length - pvp;
                minU = pos - pvp;
                break;
        }

        final float minV = mV0;
        final float maxV = mV1;

        item.mU0 = minU;
        item.mU1 = maxU;
        item.mV0 = minV;
        item.mV1 = maxV;
    }

    @Override
    public final void release() {
        // Cancel animations
        if (mScaleAnim != null) {
            mScaleAnim.release();
            mScaleAnim = null;
        }
        if (mScrollAnim != null) {
            mScrollAnim.release();
            mScrollAnim = null;
        }
        if (mBumpAnim != null) {
            mBumpAnim.release();
            mBumpAnim = null;
        }

        final RegionOfInterest roi = mRegionOfInterest;
        final ArrayList items = mItems;

        for (int position = roi.first; position < roi.second; position++) {
            ((CarouselItem) items.get(position)).release();
        }
    }

    /**
     * b keeps recycled views, b2 asks for the items-changed callback. Views are detached before
     * the list is cleared so they reach the recycle deques; the range is zeroed so the first
     * drawItems detaches nothing; selection is clamped, scroll reset and one frame drawn. An empty
     * adapter leaves drawItems returning early.
     */
    public final void onAdapterChanged(CarouselAdapter adapter, boolean b, boolean b2) {
        final RegionOfInterest roi = mRegionOfInterest;
        final ArrayList items = mItems;
        // Detach all visible views
        for (int i = roi.first; i < roi.second; i++) {
            CarouselItem item = (CarouselItem) items.get(i);
            item.detachView(getUnusedViewsForItem(item));
        }

        if (!b) {
            mUnusedViews = null;
            mAdapterClassForUnusedViews = null;
        }

        items.clear();
        CarouselView<?> carousel = mCarousel;
        carousel.removeAllViewsInLayout();
        roi.first = roi.second = 0;
        if (adapter != null) {
            int i = 0;
            while (i < adapter.getCount()) {
                items.add(new CarouselItem(carousel, adapter, mSelectedItemScale, mUnselectedItemScale));
                ++i;
            }
        }
        setSelection(mSelectedIndex);
        resetScroll();
        drawItems();
        if (b2 && adapter != null) {
            adapter.onCarouselItemsChanged(carousel);
        }
    }
}
