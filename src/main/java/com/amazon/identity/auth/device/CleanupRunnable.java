/*
 * Hands the saved error bundle to the bridge's callback, runs its completion task, schedules
 * WebView teardown on the UI thread, and then clears the bridge's references.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

public final class CleanupRunnable implements Runnable {
    public final Bundle errorBundle;
    public final ProfilePickerJavaScriptBridge owner;

    public CleanupRunnable(ProfilePickerJavaScriptBridge owner, Bundle bundle) {
        this.owner = owner;
        this.errorBundle = bundle;
    }

    @Override
    public final void run() {
        ProfilePickerJavaScriptBridge owner = this.owner;
        owner.callback.onError(this.errorBundle);
        owner.completionRunnable.run();
        // Must come before activity is set to null below, because it reads owner.activity.
        owner.activity.runOnUiThread(new WebViewDestroyer(owner));
        owner.actorManager = null;
        owner.accountManager = null;
        owner.activity = null;
        owner.completionRunnable = null;
    }
}
