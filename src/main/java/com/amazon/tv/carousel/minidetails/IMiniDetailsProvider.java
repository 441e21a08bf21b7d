package com.amazon.tv.carousel.minidetails;

/**
 * Supplies the content a mini details view shows.
 */
public interface IMiniDetailsProvider {
}
