/*
 * Runs the activity's _access$5900 step on the main handler once the delay computed in
 * ApplicationsActivity$26 has passed.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class ApplicationsActivity$26$1 implements Runnable {
    public final ApplicationsActivity$26 this$1;

    public ApplicationsActivity$26$1(ApplicationsActivity$26 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void run() {
        ApplicationsActivity._access$5900(this.this$1.this$0);
    }
}
