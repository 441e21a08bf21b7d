package com.amazon.tv.carousel.minidetails;

/**
 * Listener for events that take place in a mini-details view.
 *
 * To get notified of said events the mini details view should be
 * passed to the MiniDetailsContainer.
 */
public interface IMiniDetailsListener {

    /**
     * The user clicked on click-aware component within the mini-details view.
     * (i.e. the title)
     */
    void onMiniDetailsItemClicked();

    /**
     * There are no more click-aware components. Focus should be returned
     * to the carousel.
     */
    void onLeaveMiniDetails();
}
