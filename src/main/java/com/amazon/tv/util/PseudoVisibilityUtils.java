package com.amazon.tv.util;

import android.view.View;

import com.amazon.tv.settings.v2.R;

/**
 * Tracks whether a view counts as visible through a view tag, falling back to the view's
 * actual visibility when no tag is set.
 */
public final class PseudoVisibilityUtils {

    public interface Listener {
        public void onPseudoVisibilityChanged();
    }

    public static void setViewIsVisible(View view, boolean visible) {
        if (view != null) {
            view.setTag(R.id.pseudo_visibility_tag, visible ? VIEW_VISIBLE : VIEW_HIDDEN);
            // The listener is notified after the tag is set, so it reads the new value.
            if ((view instanceof PseudoVisibilityUtils.Listener)) {
                ((PseudoVisibilityUtils.Listener) view).onPseudoVisibilityChanged();
            }
        }
    }

    public static boolean getViewIsVisible(View view) {
        boolean visible = false;
        if(view != null) {
            Object tag = view.getTag(R.id.pseudo_visibility_tag);
            // This compares by identity, so only the VIEW_VISIBLE instance counts as visible.
            // Without a tag, the view's real visibility decides.
            visible = tag != null ? tag == VIEW_VISIBLE : view.getVisibility() == View.VISIBLE;
        }
        return visible;
    }


    public static final Boolean VIEW_VISIBLE = true;
    public static final Boolean VIEW_HIDDEN = false;

}
