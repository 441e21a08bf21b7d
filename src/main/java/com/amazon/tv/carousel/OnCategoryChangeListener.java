package com.amazon.tv.carousel;

/**
 This listens for when the carousel's category changes.
 */
public interface OnCategoryChangeListener {
}
