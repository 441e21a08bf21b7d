/*
 * Runs the activity's _access$5900 step on the main handler straight away when clearing the cache
 * has failed and no offload follows.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class ApplicationsActivity$27$1 implements Runnable {
    public final ApplicationsActivity$27 this$1;

    public ApplicationsActivity$27$1(ApplicationsActivity$27 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void run() {
        ApplicationsActivity._access$5900(this.this$1.this$0);
    }
}
