/*
 * Adds two localized strings to a view's accessibility node as custom extras, after the parent
 * delegate has filled in the default node info.
 */
package com.amazon.tv.settings.v2.hud;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.amazon.tv.settings.v2.R;

public final class HudAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public final void onInitializeAccessibilityNodeInfo(final View view, final AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        Context context = view.getContext();
        // With no context or no resources, the extras are skipped and the node keeps only its
        // default info.
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // The keys are fixed strings, so anything reading the node must use these same
                // names.
                accessibilityNodeInfo.getExtras().putString("com.amazon.accessibility.orientationText", resources.getString(R.string.quicksettings_orientation_text));
                accessibilityNodeInfo.getExtras().putString("com.amazon.accessibility.usageHint.remote", resources.getString(R.string.quicksettings_usage_hint_remote_text));
            }
        }
    }
}
