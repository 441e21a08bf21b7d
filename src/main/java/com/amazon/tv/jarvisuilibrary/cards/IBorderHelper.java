/*
 * Contract for drawing a view's focus border from its selection and click levels.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.graphics.Canvas;
import android.view.View;

public interface IBorderHelper
{
    void drawBorder(float selectionLevel, float clickLevel, View view, Canvas canvas);
}
