/*
 * Holds the shared border helpers: one provider singleton whose shadow helper slot callers fill
 * lazily, and one far-field helper.
 */
package com.amazon.tv.jarvisuilibrary.cards;

public final class BorderHelperProvider
{

    public ShadowBorderHelper mShadowBorderHelper;


    public static final class FarField
    {


        public static final FarFieldBorderHelper INSTANCE = new FarFieldBorderHelper();

    }


    public static final class Singleton
    {


        /**
         * Nested holder classes initialize on first access, so each instance is built only when
         * first used.
         */
        public static final BorderHelperProvider INSTANCE = new BorderHelperProvider();

    }

}
