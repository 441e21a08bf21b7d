package com.amazon.tv.settings.v2.hud;

import android.view.View;

// Drops and requests focus again so the view's focus state is refreshed
public final class HudFocusRunnable implements Runnable {
    public final View view;

    public HudFocusRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.clearFocus();
        this.view.requestFocus();
    }
}
