package com.amazon.tv.utilslib;

import android.view.View;
import android.view.ViewParent;

/**
 * Focus lookups of the utils library.
 */
public final class FocusUtils {
    private FocusUtils() {
    }

    /**
     * The next-focus id set for the direction on the view, or else on its closest ancestor that
     * sets one; -1 when none does.
     */
    public static int getClosestNextFocusId(View view, int direction) {
        View current = view;
        while (current != null) {
            int id = nextFocusId(current, direction);
            if (id != View.NO_ID) {
                return id;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return -1;
    }

    private static int nextFocusId(View view, int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return view.getNextFocusLeftId();
            case View.FOCUS_RIGHT:
                return view.getNextFocusRightId();
            case View.FOCUS_UP:
                return view.getNextFocusUpId();
            case View.FOCUS_DOWN:
                return view.getNextFocusDownId();
            case View.FOCUS_FORWARD:
                return view.getNextFocusForwardId();
            default:
                return View.NO_ID;
        }
    }
}
