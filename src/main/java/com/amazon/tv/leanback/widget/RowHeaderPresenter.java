package com.amazon.tv.leanback.widget;

import android.view.View;

/**
 * Presents the header of a row.
 */
public class RowHeaderPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
