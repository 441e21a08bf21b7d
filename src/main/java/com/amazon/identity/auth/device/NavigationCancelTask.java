package com.amazon.identity.auth.device;

/**
 * Ends a web flow whose page asked to navigate elsewhere: runs the bridge's completion callback.
 */
public final class NavigationCancelTask implements Runnable {
    private final NavigationJavaScriptBridge bridge;

    public NavigationCancelTask(NavigationJavaScriptBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (bridge.completionCallback != null) {
            bridge.completionCallback.run();
        }
    }
}
