package com.amazon.tv.settings.v2.provider;

import android.app.Service;

/**
 * The accessibility settings that the settings providers offer to other apps.
 */
public final class AccessibilitySettings {
    private AccessibilitySettings() {
    }

    /** Decides, for the serving provider, whether a setting is offered. */
    public interface VisibilityPredicate {
        boolean isVisible(Service service);
    }
}
