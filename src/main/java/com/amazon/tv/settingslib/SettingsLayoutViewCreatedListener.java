package com.amazon.tv.settingslib;

/**
 * What the fragment needs once its view exists: the host activity and the layout it shows (for
 * the scrollTo extra and the deep-linked row).
 */
public final class SettingsLayoutViewCreatedListener {
    public final SettingsLayoutActivity activity;
    public final Layout layout;

    public SettingsLayoutViewCreatedListener(SettingsLayoutActivity activity, Layout layout) {
        this.activity = activity;
        this.layout = layout;
    }
}
