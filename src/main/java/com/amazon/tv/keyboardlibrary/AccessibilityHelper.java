package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility helpers for the keyboard's virtual views: checks whether accessibility is on,
 * builds events whose source is a virtual child of a host view, and sends them through the host's
 * parent, the way a view hierarchy delivers events for virtual views.
 */
public final class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    /**
     * @return whether an accessibility service is enabled, so events are worth building.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * Builds an event of the given type whose source is the virtual view {@code virtualViewId}
     * of {@code host}.
     */
    public static AccessibilityEvent createAccessibilityEvent(int virtualViewId, int eventType, View host) {
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(host.getContext().getPackageName());
        event.setClassName(host.getClass().getName());
        event.setEnabled(true);
        event.setSource(host, virtualViewId);
        return event;
    }

    /**
     * Sends an event on behalf of {@code host}. A host without a parent is not in a window, so
     * the event is dropped.
     */
    public static void sendAccessibilityEvent(View host, AccessibilityEvent event) {
        if (!isAccessibilityEnabled(host.getContext())) {
            return;
        }
        ViewParent parent = host.getParent();
        if (parent != null) {
            parent.requestSendAccessibilityEvent(host, event);
        }
    }
}
