package com.amazon.tv.util;

import android.view.animation.DecelerateInterpolator;

public final class DefaultInterpolator extends DecelerateInterpolator {

    /** Creates an instance when the class is loaded. */
    static {
        // The instance is created and discarded when the class loads.
        new DefaultInterpolator();
    }
}
