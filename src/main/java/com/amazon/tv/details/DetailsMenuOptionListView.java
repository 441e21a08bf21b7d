/*
 * List view whose activated state follows its focus.
 */
package com.amazon.tv.details;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.tv.view.ListViewPlus;

public class DetailsMenuOptionListView extends ListViewPlus {
    public DetailsMenuOptionListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.view.View
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Passes null instead of the previously focused rectangle.
        super.onFocusChanged(gainFocus, direction, null);
        // DetailsTabAdapter copies this activated state into each newly inflated row.
        setActivated(gainFocus);
    }
}
