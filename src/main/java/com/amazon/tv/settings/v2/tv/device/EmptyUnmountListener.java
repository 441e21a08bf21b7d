/*
 * An unmount-completed callback that does nothing, for callers that need a listener but no
 * follow-up.
 */
package com.amazon.tv.settings.v2.tv.device;

import com.amazon.tv.settings.v2.tv.usb.UnmountStorageTask;

public final class EmptyUnmountListener implements UnmountStorageTask.IUnmountCompletedListener {
    @Override
    public void onUnmountCompleted() {
    }
}
