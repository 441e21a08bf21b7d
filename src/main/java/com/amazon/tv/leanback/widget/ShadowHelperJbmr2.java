package com.amazon.tv.leanback.widget;

import android.view.View;

/**
 * Shadow helper for Jellybean MR2 and later.
 */
final class ShadowHelperJbmr2
{

    /**
     * Holds the normal and the focus shadow views.
     */
    static final class ShadowImpl
    {
        /**
         * Cross-faded by ShadowHelperJbmr2Impl; both must be non-null before setShadowFocusLevel
         * is called.
         */
        View mNormalShadow;
        View mFocusShadow;
    }
}
