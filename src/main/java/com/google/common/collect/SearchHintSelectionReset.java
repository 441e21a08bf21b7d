package com.google.common.collect;

import com.amazon.tv.settings.v2.search.SettingsSearchActivity;

/**
 * Shared Runnable picked by the class id. Id 1, posted on the search hint list after new
 * results are shown, moves the selection back to the first hint and shows its description.
 */
public final /* synthetic */ class SearchHintSelectionReset implements Runnable {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ SearchHintSelectionReset(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 1:
                SettingsSearchActivity activity = (SettingsSearchActivity) this.target;
                // An empty list keeps no selection; the description view was already handled by
                // the results callback.
                if (activity.searchHintAdapter.getItemCount() > 0) {
                    activity.searchHintsView.setSelectedPosition(0);
                    activity.searchHintDescriptionView.setText(
                            activity.searchHintAdapter.localDataSet.get(0).getDescription());
                }
                return;
            default:
                throw new IllegalArgumentException("Unknown class id " + this.classId);
        }
    }
}
