/*
 * Runnable that logs and then asks the activity's mSmpLayoutGetter to refresh its view, reaching
 * the activity through the enclosing $11 object.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import com.amazon.tv.settings.v2.util.SLog;

public final class DisplayAndSoundsActivity$11$1 implements Runnable {
    public final DisplayAndSoundsActivity$11 this$1;

    public DisplayAndSoundsActivity$11$1(DisplayAndSoundsActivity$11 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void run() {
        SLog.i(DisplayAndSoundsActivity.TAG, "Refreshing based on the device profile policy.");
        this.this$1.this$0.mSmpLayoutGetter.refreshView();
    }
}
