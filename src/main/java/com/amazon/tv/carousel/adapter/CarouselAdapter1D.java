package com.amazon.tv.carousel.adapter;

import android.view.View;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.view.ICarouselItemView;
import com.amazon.tv.util.ObjectCallback;

public abstract class CarouselAdapter1D<ViewType extends ICarouselItemView> extends CarouselAdapter {

    private boolean mEnableDimming = true;

    protected CarouselAdapter1DMode mMode = CarouselAdapter1DMode.ONE_D;

    /**
     * This method gets called when the carousel has been destroyed and the carousel will no longer use this adapter.
     * Perform any clean up operations that need to be done here.
     */
    public void onCarouselDestroyed() { }

    /**
     * Applies dimming, selection amount and mode to the item view, then notifies listeners.
     *
     * @param carousel         The {@link CarouselView} containing the item
     * @param view             The view for this item
     * @param position         The position for this item
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCarouselItemSetup(final CarouselView<?> carousel, final View view, final int position, final float centeredDistance, final float currentScale) {

        // Views given to this adapter must implement ICarouselItemView, or this cast throws.
        final ICarouselItemView itemView = (ICarouselItemView) view;

        if (itemView != null) {

            if (mEnableDimming) {
                // Dimming grows as the item scales up and falls with its distance from centre,
                // never below 0, e.g. scale 1.0 and distance 0.4 give 0.6.
                itemView.setDimmedAmount(Math.max(0.0f, currentScale - centeredDistance));
            }

            // Selection is nonzero only when scale plus distance exceeds 1, e.g. scale 1.2 and
            // distance 0.1 give about 0.3.
            itemView.setSelectAmount(Math.max(0.0f, currentScale + centeredDistance - 1));

            itemView.setMode(mMode);
        }

        // Listeners run after the view has been set up, so they see the updated dimming, selection
        // and mode.
        super.onCarouselItemSetup(carousel, view, position, centeredDistance, currentScale);
    }

    /**
     * Sets the mode of the adapter; it is passed on to the carousel item views and
     * controls whether items are dimmed.
     * @param mode the new mode
     */
    public void setMode(final CarouselAdapter1DMode mode) {

        // Dimming is on for the first mode constant and off for the second; any other mode leaves
        // the previous setting in place.
        switch (mode.ordinal()) {

            case 0:
                mEnableDimming = true;
                break;
            case 1:
                mEnableDimming = false;
                break;
        }

        mMode = mode;
    }

    /**
     * @param position The position of the carousel in the page. This method is not required to be implemented.
     */
    public void setPosition(final int position) { }

    /**
     * Sets the callback for when the stack data has loaded. This default implementation invokes it immediately.
     * @param callback The callback to invoke.
     */
    public void setOnStackDataLoadedCallback(final ObjectCallback<Void> callback) {

        if (callback != null) {
            callback.onCallback();
        }
    }
}
