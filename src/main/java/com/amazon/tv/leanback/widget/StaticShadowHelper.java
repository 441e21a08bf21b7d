package com.amazon.tv.leanback.widget;

import android.os.Build;

/**
 * Helper for shadows.
 */
final class StaticShadowHelper
{
    boolean mSupportsShadow;
    ShadowHelperVersionImpl mImpl;

    /**
     * Built eagerly at class load, so the SDK check runs once per process.
     */
    static final StaticShadowHelper sInstance = new StaticShadowHelper();

    /**
     * The ShadowHelperVersionImpl supports Jellybean MR2 and later ({@see ShadowHelperJbmr2Impl}) and a stub below that.
     */
    interface ShadowHelperVersionImpl
    {
        /**
         * Sets the level between normal and focus, range is [0,1].
         */
        void setShadowFocusLevel(Object impl, float level);
    }

    /**
     * No-op implementation used below Jellybean MR2.
     */
    static final class ShadowHelperStubImpl implements ShadowHelperVersionImpl
    {
        public void setShadowFocusLevel(Object impl, float level)
        {
        }
    }

    private StaticShadowHelper()
    {
        // Below JELLY_BEAN_MR2 a no-op implementation is chosen, and mSupportsShadow tells callers
        // that shadows are unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            this.mSupportsShadow = true;
            this.mImpl = new ShadowHelperJbmr2Impl();
        }
        else
        {
            this.mSupportsShadow = false;
            this.mImpl = new ShadowHelperStubImpl();
        }
    }

    /**
     * Retrieve a common instance of the StaticShadowHelper.
     */
    public static StaticShadowHelper getInstance()
    {
        return sInstance;
    }

    static final class ShadowHelperJbmr2Impl implements ShadowHelperVersionImpl
    {
        public void setShadowFocusLevel(Object impl, float level)
        {
            // impl must be a ShadowHelperJbmr2.ShadowImpl, or a ClassCastException is thrown.
            ShadowHelperJbmr2.ShadowImpl shadowImpl = (ShadowHelperJbmr2.ShadowImpl)impl;
            // The alphas always add up to 1. For example, a level of 0.25 gives 0.75 normal and
            // 0.25 focus.
            shadowImpl.mNormalShadow.setAlpha(1.0f - level);
            shadowImpl.mFocusShadow.setAlpha(level);
        }
    }
}
