/*
 * Shows progress through layout weights. setProgress gives the bar 20 × progress and the filler
 * the rest of 2000, so the bar's share is progress / 100; 50 gives each 1000. Both views are
 * looked up in onFinishInflate, which must run before setProgress.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.tv.settings.v2.R;

public class ProgressView extends LinearLayout {
    public View mProgressBar;
    public View mProgressBarFiller;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        this.mProgressBar = findViewById(R.id.progress_bar);
        this.mProgressBarFiller = findViewById(R.id.progress_filler);
    }

    public void setProgress(float progress) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mProgressBar.getLayoutParams();
        params.weight = 20.0f * progress;
        this.mProgressBar.setLayoutParams(params);
        LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams) this.mProgressBarFiller.getLayoutParams();
        fillerParams.weight = 2000.0f - params.weight;
        this.mProgressBarFiller.setLayoutParams(fillerParams);
    }
}
