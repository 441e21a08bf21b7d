package com.amazon.tv.settingslib;

/**
 * Focuses the row named by the launching intent's scrollTo extra.
 */
public final class SettingsLayoutActivity$2 implements Runnable {
    public final SettingsLayoutActivity this$0;
    public final String val$scrollTo;

    public SettingsLayoutActivity$2(SettingsLayoutActivity activity, String scrollTo) {
        this$0 = activity;
        val$scrollTo = scrollTo;
    }

    @Override
    public void run() {
        SettingsLayoutFragment fragment = this$0.mSettingsLayoutFragment;
        if (fragment != null && fragment.mListView != null) {
            fragment.scrollToItem(val$scrollTo);
            fragment.refreshDetailsPane();
        }
    }
}
