/*
 * A runnable that moves focus in the activity's settings fragment to the row named by scrollTo,
 * then refreshes the details pane.
 */
package com.amazon.tv.settingslib;

/**
 * Focuses the row named by the launching intent's scrollTo extra.
 */
public final class SettingsLayoutScrollToItem implements Runnable {
    public final SettingsLayoutActivity activity;
    public final String scrollTo;

    public SettingsLayoutScrollToItem(SettingsLayoutActivity activity, String scrollTo) {
        this.activity = activity;
        this.scrollTo = scrollTo;
    }

    @Override
    public void run() {
        SettingsLayoutFragment fragment = activity.mSettingsLayoutFragment;
        // Before the fragment or its list exists there is nothing to scroll, so the run does
        // nothing and is not retried.
        if (fragment != null && fragment.mListView != null) {
            fragment.scrollToItem(scrollTo);
            fragment.refreshDetailsPane();
        }
    }
}
