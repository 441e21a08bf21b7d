package com.amazon.tv.carousel;

/**
 * Receives notice when the item list changes.
 */
public interface ItemListListener {
    /**
     Notification that the item list contents have changed.
     */
    void onItemListChanged();
}
