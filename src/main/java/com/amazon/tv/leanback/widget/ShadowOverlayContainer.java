package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps an item view so a shadow can be drawn around it; transforms act on the wrapped view.
 */
public class ShadowOverlayContainer extends FrameLayout {
    View mWrappedView;

    public ShadowOverlayContainer(Context context) {
        super(context);
    }

    /** Puts the view in this container. */
    public void wrap(View view) {
        removeAllViews();
        mWrappedView = view;
        addView(view);
    }

    public View getWrappedView() {
        return mWrappedView;
    }
}
