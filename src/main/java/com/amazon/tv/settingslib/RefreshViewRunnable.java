/*
 * Rebuilds the fragment's rows and redraws its list, run from the fragment's refresh handler. When
 * the fragment is resumed, it stores the list's selected position in the navigation cursor before
 * updateLayoutRows, then rebinds the adapter without animation and reselects the cursor's index.
 */
package com.amazon.tv.settingslib;

/**
 * Convenience Runnable used to implement SettingsLayoutFragment refresh flow
 */
final class RefreshViewRunnable implements Runnable {
    final SettingsLayoutFragment fragment;

    RefreshViewRunnable(SettingsLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isResumed()) {
            return;
        }

        Layout mLayout = fragment.mLayout;
        int selectedPosition = fragment.mListView.getSelectedPosition();
        mLayout.mNavigationCursor.mSelectedIndex = selectedPosition;
        fragment.mLayout.updateLayoutRows();
        fragment.mAdapter.mLayoutRows = fragment.mLayout.mLayoutRows;
        fragment.mAdapter.mNoAnimateMode = true;
        fragment.mAdapter.notifyDataSetChanged();
        fragment.mListView.setSelectedPositionSmooth(fragment.mLayout.mNavigationCursor.mSelectedIndex);
    }
}
