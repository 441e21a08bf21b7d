package com.amazon.tv.leanback.widget;

/**
 * Interface that must be implemented by views that supports bordered selection.
 */
public interface IBorderedView {
    /**
     * Sets the selection level.
     */
    void setSelectionLevel();
}
