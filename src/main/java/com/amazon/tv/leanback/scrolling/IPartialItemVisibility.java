package com.amazon.tv.leanback.scrolling;

/**
 * Implemented by a grid or transform that can show the items only partly inside its bounds.
 */
public interface IPartialItemVisibility {
    void setShowPartiallyVisibleItems(boolean show);

    boolean showPartiallyVisibleItems();
}
