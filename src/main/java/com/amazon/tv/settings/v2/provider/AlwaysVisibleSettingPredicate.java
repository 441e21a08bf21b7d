/*
 * A visibility predicate whose isVisible returns true for any service context, because the
 * constructor fixes visible to true.
 */
package com.amazon.tv.settings.v2.provider;

import android.app.Service;

public final class AlwaysVisibleSettingPredicate implements
    AccessibilitySettings.VisibilityPredicate {
    private final boolean visible;

    public AlwaysVisibleSettingPredicate() {
        this.visible = true;
    }

    @Override
    public boolean isVisible(Service context) {
        return this.visible;
    }
}
