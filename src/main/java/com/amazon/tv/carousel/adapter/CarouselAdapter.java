package com.amazon.tv.carousel.adapter;

import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.amazon.tv.carousel.CarouselItem;
import com.amazon.tv.carousel.CarouselScroller;
import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.RegionOfInterest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link CarouselAdapter} supplies the items of one or more attached {@link CarouselView}s and
 * keeps their scrollers in sync when items are added, removed or updated.
 *
 * This class also implements {@link ICarouselListener} and forwards every event to the listeners
 * registered with {@link #addListener}.
 */
public abstract class CarouselAdapter extends BaseAdapter implements ICarouselListener {

    private static final String TAG = CarouselAdapter.class.getSimpleName();

    /**
     * Shared by every adapter and returned by getViewPadding, so callers must treat it as
     * read-only; a change here would alter padding for all items.
     */
    static final Rect mNoPaddingRect = new Rect();

    /**
     * A LinkedHashSet keeps attach order, so getFirstCarousel returns the earliest attached
     * carousel still present, and attaching the same view twice has no effect.
     */
    private final Set<CarouselView<?>> mCarouselList = new LinkedHashSet<>();

    /**
     * Order of registration is the order of dispatch; for boolean callbacks an earlier listener
     * returning true hides the event from later ones.
     */
    private final List<ICarouselListener> mCarouselListeners = new ArrayList<>();

    /**
     * Adds a {@link ICarouselListener} to this Adapter. If a callback returns true, then any other
     * listeners after it listening to the same callback will <b>not</b> be notified.
     *
     * @param listener the listener to be added
     */
    public void addListener(final ICarouselListener listener) {
        // Null and duplicate listeners are ignored, so one listener is never called twice for one
        // event.
        if (listener != null && !mCarouselListeners.contains(listener)) {
            mCarouselListeners.add(listener);
        }
    }

    /**
     * For use by framework internals to add the adapter to a carousel.
     *
     * @param carousel what to attach this adapter to
     */
    public final void attachToView(final CarouselView carousel) {

        // onCarouselViewAdded fires only when the carousel was not already attached.
        if (mCarouselList.add(carousel)) {
            onCarouselViewAdded(carousel);
        }
    }

    /**
     * Copies the given {@link CarouselAdapter}'s set of listeners to this one.
     *
     * @param other the other {@link CarouselAdapter} to copy listeners from
     */
    public void copyListeners(final CarouselAdapter other) {
        // Reads the other adapter's list directly; addListener still filters out listeners this
        // adapter already holds.
        final List<ICarouselListener> listeners = other.mCarouselListeners;

        final int nListeners = listeners.size();

        for (int i = 0; i < nListeners; ++i) {
            addListener(listeners.get(i));
        }
    }

    /**
     * For use by framework internals to remove the adapter from a carousel.
     *
     * @param carousel what to detach this adapter from
     */
    public final void detachFromView(final CarouselView carousel) {

        // Detaching a carousel that was never attached is a silent no-op and fires no callback.
        if (mCarouselList.remove(carousel)) {
            onCarouselViewRemoved(carousel);
        }
    }

    /**
     * For use by framework internals to get the attached carousels.
     *
     * @return a set of attached {@link CarouselView}
     */
    public final Set<CarouselView<?>> getCarouselList() {
        // This is the live set, not a copy; changing it bypasses the add and remove callbacks.
        return mCarouselList;
    }

    /**
     * For use by framework internals to get a reference to the first attached carousel.
     *
     * @return the first attached {@link CarouselView} or null if not attached to a carousel.
     */
    public final CarouselView<?> getFirstCarousel() {

        final Set<CarouselView<?>> carousels = getCarouselList();
        final Iterator<CarouselView<?>> it = carousels.iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    /**
     * @return Rect containing the padding values to be used for the item.
     */
    public Rect getViewPadding(@SuppressWarnings("UnusedParameters") final int carousel, final int iLandscape) {
        // This is reused and must not be modified
        return mNoPaddingRect;
    }

    /**
     *
     * @return if any attached carousel is entered
     */
    public final boolean isEntered() {

        for (final CarouselView<?> carousel : getCarouselList()) {

            if (carousel.mIsEntered) return true;
        }

        return false;
    }

    /**
     * Inserts an item at the given position in every attached carousel and alerts all listeners.
     *
     * @param position the position that was added
     */
    public void notifyItemAdded(final int position) {

        for (final CarouselView<?> carousel : getCarouselList()) {

            // The item is built with the carousel's current adapter, which may differ from this
            // one.
            final CarouselAdapter adapter = carousel.getAdapter();
            final CarouselScroller scroller = carousel.mScroller;
            final ArrayList<CarouselItem> items = scroller.mItems;

            // Inserting before the index shift means the size used for clamping already includes
            // the new item.
            items.add(position, new CarouselItem(scroller.mCarousel, adapter,
                    scroller.mSelectedItemScale, scroller.mUnselectedItemScale));

            // Shift the indices at or after the insertion point
            if (scroller.mSelectedIndex >= position) {
                // Selection at or after the insertion point moves right by one so the same item
                // stays selected, e.g. selected 3, insert at 2, selected becomes 4.
                scroller.mSelectedIndex = Math.min(items.size() - 1, scroller.mSelectedIndex + 1);
                scroller.setSelection(scroller.mSelectedIndex);
            }
            if (scroller.mScrollIndex >= position) {
                scroller.mScrollIndex = Math.min(items.size() - 1, scroller.mScrollIndex + 1);
            }

            final RegionOfInterest range = scroller.mRegionOfInterest;
            // The region grows at its end when the insertion lands inside or before it, and moves
            // as a whole when it lands at or before its start, e.g. region 2..5, insert at 1,
            // becomes 3..6.
            if (range.second >= position) {
                range.second++;
                if (range.first >= position) {
                    range.first++;
                }
            }
            range.clamp(items.size());

            carousel.mListChanged = true;

            carousel.mScroller.updateVisibleItems();
            carousel.requestUpdate();
        }

        onCarouselItemAdded(position);

        // With no carousel attached, nothing above ran, so the BaseAdapter observers are told
        // instead.
        if (getCarouselList().isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the item at the given position from every attached carousel and alerts all listeners.
     *
     * @param position the position that was removed
     */
    public void notifyItemRemoved(final int position) {

        for (final CarouselView<?> carousel : getCarouselList()) {

            final CarouselScroller scroller = carousel.mScroller;
            final ArrayList<CarouselItem> items = scroller.mItems;

            // Out-of-range positions leave this carousel's items and indices untouched, but it is
            // still marked changed and refreshed below.
            if (position >= 0 && position <= items.size() - 1) {

                final CarouselItem item = items.get(position);
                // The view is detached before the item leaves the list so it can be handed back to
                // the scroller's unused views for that item.
                if (item.mView != null) {
                    item.detachView(scroller.getUnusedViewsForItem(item));
                }
                items.remove(position);

                // Shift the indices at or after the removed position
                if (scroller.mSelectedIndex >= position) {
                    // Indices are floored at 0, so removing position 0 while index 0 is selected
                    // keeps index 0, which then refers to the next item.
                    scroller.mSelectedIndex = Math.max(0, scroller.mSelectedIndex - 1);
                    scroller.setSelection(scroller.mSelectedIndex);
                }
                if (scroller.mScrollIndex >= position) {
                    scroller.mScrollIndex = Math.max(0, scroller.mScrollIndex - 1);
                }

                final RegionOfInterest range = scroller.mRegionOfInterest;
                // Mirrors the insertion shift, e.g. region 2..5, remove at 1, becomes 1..4;
                // clamping then fits it to the shorter list.
                if (position <= range.second) {
                    range.second = Math.max(0, range.second - 1);
                    if (position <= range.first) {
                        range.first = Math.max(0, range.first - 1);
                    }
                }
                range.clamp(items.size());
            }

            carousel.mListChanged = true;

            carousel.mScroller.updateVisibleItems();
            carousel.requestUpdate();
        }

        // Listeners are notified even when the position was out of range for every carousel.
        onCarouselItemRemoved(position);

        if (getCarouselList().isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the item at the given position in every attached carousel.
     *
     * @param position the position that was updated
     */
    public void notifyItemUpdated(final int position) {

        for (final CarouselView<?> carousel : getCarouselList()) {

            // Hidden carousels are not refreshed now; they are flagged to update their items once
            // shown.
            if (carousel.isShown()) {

                // Update the view if its position is within the region of interest.
                boolean update = false;

                final CarouselScroller scroller = carousel.mScroller;
                final RegionOfInterest range = scroller.mRegionOfInterest;

                // The region's end is exclusive here, so only positions first to second minus one
                // are refreshed.
                if (position >= range.first && position < range.second) {
                    final CarouselItem item = (CarouselItem) scroller.mItems.get(position);

                    View view = item.mView;
                    if (view != null) {
                        //noinspection ConstantConditions
                        item.mAdapter.onCarouselItemUpdate(item.mCarousel, view, position);
                        item.mComputedSizes = false;
                    }
                    update = true;
                }
                if (update) {
                    carousel.mListChanged = true;

                    carousel.requestUpdate();
                }
            } else {
                carousel.mUpdateItemsWhenCarouselViewIsShown = true;

                // Once set, mListChanged stays true; a later update outside the region does not
                // clear it.
                if (!carousel.mListChanged) {
                    final RegionOfInterest range = carousel.mScroller.mRegionOfInterest;
                    carousel.mListChanged = position >= range.first && position < range.second;
                }
            }
        }

        if (getCarouselList().isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * @param carousel The CarouselView that was entered
     */
    @Override
    public void onCarouselEnter(final CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselEnter(carousel);
        }
    }

    /**
     * Called when data has been added to the adapter
     *
     * @param position position in the adapter where the data was added
     */
    @Override
    public void onCarouselItemAdded(final int position) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemAdded(position);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCarouselItemClicked(final CarouselView<?> carousel, final View view, final int position) {

        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            // Stops at the first listener that consumes the click, as described on addListener.
            if (mCarouselListeners.get(i).onCarouselItemClicked(carousel, view, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCarouselItemLongClicked(final CarouselView<?> carousel, final View view, final int position) {

        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            if (mCarouselListeners.get(i).onCarouselItemLongClicked(carousel, view, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when data has been removed from the adapter
     *
     * @param position position in the adapter where the data was removed
     */
    @Override
    public void onCarouselItemRemoved(final int position) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemRemoved(position);
        }
    }

    /**
     * Called when a carousel item becomes the selected item
     *
     * @param carousel The {@link CarouselView} containing the selected item
     * @param view     The view for this item
     * @param position The position for this item
     */
    @Override
    public void onCarouselItemSelected(final CarouselView<?> carousel,
                                       final View view,
                                       final int position) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemSelected(carousel, view, position);
        }
    }

    /**
     * Called when an item of a Carousel is set up for rendering.
     *
     * @param carousel          The {@link CarouselView} containing the item
     * @param view              The view for this item
     * @param position          The position for this item
     */
    @Override
    public void onCarouselItemSetup(final CarouselView<?> carousel,
                                    final View view,
                                    final int position,
                                    final float centeredDistance,
                                    final float currentScale) {

        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemSetup(carousel, view, position, centeredDistance, currentScale);
        }
    }

    /**
     * Called when a carousel item becomes unselected
     *
     * @param carousel The {@link CarouselView} containing the selected item
     * @param view     The view for this item
     * @param position The position for this item
     */
    @Override
    public void onCarouselItemUnSelected(final CarouselView<?> carousel,
                                         final View view,
                                         final int position) {

        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemUnSelected(carousel, view, position);
        }
    }

    /**
     * Called when an item view is to be updated.
     *
     * @param carousel  The {@link CarouselView} containing the selected item
     * @param view      The view for this item that was updated
     * @param position  The position for this item
     */
    @Override
    public void onCarouselItemUpdate(final CarouselView<?> carousel,
                                     final View view,
                                     final int position) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemUpdate(carousel, view, position);
        }
    }

    /**
     * Called when an item view is removed from carousel
     *
     * @param carousel  The {@link CarouselView} containing the item
     * @param view      The view for this item that was detached
     */
    @Override
    public void onCarouselItemViewDetached(final CarouselView<?> carousel,
                                           final View view) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemViewDetached(carousel, view);
        }
    }

    /**
     * Called when the items in the carousel have changed.
     *
     * @param carousel The {@link CarouselView} containing the items
     */
    @Override
    public void onCarouselItemsChanged(final CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselItemsChanged(carousel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCarouselKeyDown(final CarouselView<?> carousel,
                                     final View view,
                                     final int position,
                                     final int keyCode,
                                     final KeyEvent event) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            if (mCarouselListeners.get(i).onCarouselKeyDown(carousel, view, position, keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselLongScrollEnd(final CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselLongScrollEnd(carousel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselLongScrollStart(final CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselLongScrollStart(carousel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselTapScrollEnd(final CarouselView<?> carousel, final View view) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselTapScrollEnd(carousel, view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselTapScrollStart(final CarouselView<?> carousel, final View view) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselTapScrollStart(carousel, view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselViewAdded(final CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselViewAdded(carousel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselViewRemoved(final CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); ++i) {
            mCarouselListeners.get(i).onCarouselViewRemoved(carousel);
        }
    }

    /**
     * Called when the adapter is shown on a carousel.
     *
     * @param carousel    The carousel that the adapter is attached to.
     */
    @SuppressWarnings({ "UnusedParameters", "WeakerAccess" })
    public void onShow(final CarouselView carousel) {
        // no-op
    }

    /**
     * Removes a {@link ICarouselListener} from this Adapter.
     *
     * @param listener the {@link ICarouselListener} to remove
     */
    public void removeListener(final ICarouselListener listener) {
        // Removing an absent listener only logs a warning; null is ignored without a warning.
        if (listener != null && !mCarouselListeners.remove(listener)) {
            Log.w(TAG, "Attempt to remove listener that wasn't present");
        }
    }
}
