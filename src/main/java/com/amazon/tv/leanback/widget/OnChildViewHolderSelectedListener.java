package com.amazon.tv.leanback.widget;

/**
 * Told when the selected (focused) position of a {@link BaseGridView} changes.
 */
public interface OnChildViewHolderSelectedListener {
    void onChildViewHolderSelected(int position);
}
