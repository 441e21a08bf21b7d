/*
 * Holds styleable attribute tables and two ConstraintLayout solver helpers. One tests whether a
 * widget's match-constraint dimension has no ratio, default, minimum or maximum set; the other
 * resolves that dimension's two anchors against the parent's left anchor and the widget's length.
 */
package com.amazon.alexa.voice.ui.chrome;

import android.support.constraint.solver.widgets.ConstraintWidget;

import com.amazon.alexa.voice.ui.chrome.R;

public final class R$styleable {
    public static final boolean[] flags = new boolean[3];
    /**
     * The order of entries here fixes the index each ChromeView attribute is read at.
     */
    public static final int[] ChromeView = {R.attr.voiceChrome, R.attr.voiceColor, R.attr.voiceShadow,
            R.attr.voiceShadowHeight};

    /**
     * i selects the dimension: 0 checks the width fields and any other value the height fields.
     * Returns true only if the dimension is match-constraint, the ratio is 0, and the default, min
     * and max are all 0.
     */
    public static boolean optimizableMatchConstraint(int i, ConstraintWidget constraintWidget) {
        // 3 is the match-constraint dimension behavior
        if (constraintWidget.mListDimensionBehaviors[i] != 3) {
            return false;
        }
        if (constraintWidget.mDimensionRatio != 0.0f) {
            return false;
        } else if (i == 0) {
            if (constraintWidget.mMatchConstraintDefaultWidth != 0) {
                return false;
            }
            if (constraintWidget.mMatchConstraintMinWidth != 0 || constraintWidget.mMatchConstraintMaxWidth != 0) {
                return false;
            }
        } else {
            if (constraintWidget.mMatchConstraintDefaultHeight != 0) {
                return false;
            }
            if (constraintWidget.mMatchConstraintMinHeight != 0 || constraintWidget.mMatchConstraintMaxHeight != 0) {
                return false;
            }
        }
        return true;
    }

    public static void setOptimizedWidget(ConstraintWidget constraintWidget, int i, int i2) {
        // Dimension i owns anchors 2i and 2i+1: 0 and 1 for i=0, 2 and 3 for i=1. The start anchor
        // sits i2 past the parent's left resolution anchor, and the end anchor sits getLength(i)
        // past the start; both get state 1.
        int i3 = i * 2;
        int i4 = i3 + 1;
        constraintWidget.mListAnchors[i3].mResolutionAnchor.resolvedTarget = constraintWidget.mParent.mLeft.mResolutionAnchor;
        constraintWidget.mListAnchors[i3].mResolutionAnchor.resolvedOffset = i2;
        constraintWidget.mListAnchors[i3].mResolutionAnchor.state = 1;
        constraintWidget.mListAnchors[i4].mResolutionAnchor.resolvedTarget = constraintWidget.mListAnchors[i3].mResolutionAnchor;
        constraintWidget.mListAnchors[i4].mResolutionAnchor.resolvedOffset = constraintWidget.getLength(i);
        constraintWidget.mListAnchors[i4].mResolutionAnchor.state = 1;
    }
}
