package com.amazon.tv.carousel.adapter;

/**
 * Empty {@link ICarouselListener} implementation; subclasses override only the callbacks they need.
 */
public class CarouselListener implements ICarouselListener { }
