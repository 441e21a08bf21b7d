package com.amazon.tv.carousel.minidetails;

import com.amazon.tv.carousel.adapter.CarouselListener;

/**
 * MiniDetailsManager handles showing the correct mini details view
 * that corresponds to the currently selected item in the carousel.
 */
public final class MiniDetailsManager<ViewType extends IMiniDetailsView> extends CarouselListener {

}
