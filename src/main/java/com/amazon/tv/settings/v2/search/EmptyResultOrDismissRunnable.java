/*
 * Either reports an empty list to a callback or closes the progress screen. In the second case it
 * stores a DISMISS command in the screen's shared static command state and then starts the screen
 * activity with an intent that carries no extras. The command therefore reaches the screen only
 * through that shared reference.
 */
package com.amazon.tv.settings.v2.search;

import android.content.Intent;
import android.util.Log;

import com.amazon.storage.rro.screen.RROInstallationProgressScreenActivity;
import com.amazon.tv.settings.v2.util.Callback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class EmptyResultOrDismissRunnable implements Runnable {
    public final int variant;
    public final Object target;

    public EmptyResultOrDismissRunnable(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Variant 0 expects a Callback; any other value expects the progress screen activity.
        switch (this.variant) {
            case 0:
                ((Callback) this.target).onSuccess(new ArrayList());
                return;
            default:
                RROInstallationProgressScreenActivity activity = (RROInstallationProgressScreenActivity) this.target;
                AtomicReference<RROInstallationProgressScreenActivity.ScreenCommandData> atomicReference = RROInstallationProgressScreenActivity.currentCommandState;
                Log.i("RROInstallationProgressScreenActivity", "Auto-close timeout reached - dismissing activity");
                Log.i("RROInstallationProgressScreenActivity", "Dismissing loading screen");
                // The command is stored before the intent is sent, so it is already in place when
                // the activity receives the launch.
                RROInstallationProgressScreenActivity.currentCommandState.set(new RROInstallationProgressScreenActivity.ScreenCommandData(RROInstallationProgressScreenActivity.ScreenCommand.DISMISS, "en"));
                Intent intent = new Intent(activity, (Class<?>) RROInstallationProgressScreenActivity.class);
                // The same flags as the progress screen is launched with elsewhere.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
        }
    }
}
