/*
 * Declares a single no-argument callback for views that track a selection level.
 */
package com.amazon.tv.leanback.widget;

public interface ShadowBorderHelper$IBorderedView {
        void setSelectionLevel();
    }
