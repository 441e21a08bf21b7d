package com.amazon.tv.settingslib;

/**
 * What the fragment needs once its view exists: the host activity and the layout it shows (for
 * the scrollTo extra and the deep-linked row).
 */
public final class SettingsLayoutActivity$1 {
    public final SettingsLayoutActivity this$0;
    public final Layout val$layout;

    public SettingsLayoutActivity$1(SettingsLayoutActivity activity, Layout layout) {
        this$0 = activity;
        val$layout = layout;
    }
}
