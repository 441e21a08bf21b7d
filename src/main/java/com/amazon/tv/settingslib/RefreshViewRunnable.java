package com.amazon.tv.settingslib;

/**
 * Convenience Runnable used to implement SettingsLayoutFragment refresh flow
 */
final class RefreshViewRunnable implements Runnable {
    /**
     * Posted through the fragment's handler, which removes it before each post, so at most one
     * refresh is ever queued.
     */
    final SettingsLayoutFragment f;

    RefreshViewRunnable(SettingsLayoutFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        if (!f.isResumed()) {
            return;
        }

        Layout mLayout = f.mLayout;
        int selectedPosition = f.mListView.getSelectedPosition();
        // The current grid position is stored on the cursor before the rows are rebuilt, so the
        // selection survives the rebuild.
        mLayout.mNavigationCursor.mSelectedIndex = selectedPosition;
        f.mLayout.updateLayoutRows();
        f.mAdapter.mLayoutRows = f.mLayout.mLayoutRows;
        // Row animations are turned off during this in-place rebuild.
        f.mAdapter.mNoAnimateMode = true;
        f.mAdapter.notifyDataSetChanged();
        f.mListView.setSelectedPositionSmooth(f.mLayout.mNavigationCursor.mSelectedIndex);
    }
}
