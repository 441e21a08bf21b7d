package com.amazon.tv.settingslib.decoration;

import android.support.v7.widget.RecyclerView;

/**
 * Marks an adapter that supplies sticky headers to {@link StickyHeaderDecoration}.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
}
