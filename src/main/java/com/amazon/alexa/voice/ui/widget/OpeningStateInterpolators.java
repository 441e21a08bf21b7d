/*
 * Easing curves for the opening animation: both side movements use the same cubic Bezier with
 * control points (0, 0.47) and (0.33, 1), starting fast and slowing toward the end, while opacity
 * changes linearly.
 */
package com.amazon.alexa.voice.ui.widget;

import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public final class OpeningStateInterpolators {
    public static final PathInterpolator LEFT_ANIMATOR_INTERPOLATOR = new PathInterpolator(0.0f, 0.47f, 0.33f, 1.0f);
    public static final PathInterpolator RIGHT_ANIMATOR_INTERPOLATOR = new PathInterpolator(0.0f, 0.47f, 0.33f, 1.0f);
    public static final LinearInterpolator OPACITY_ANIMATOR_INTERPOLATOR = new LinearInterpolator();
}
