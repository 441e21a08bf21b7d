/*
 * Clips a view to a rounded rectangle covering its full bounds, using the image_corner_radius
 * dimension as the radius.
 */
package com.amazon.tv.jarvisuilibrary;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.amazon.tv.settings.v2.R;

/**
 * The ViewUtil class houses the outline provider for the rounded corner radius.
 */
public final class ViewUtil
{
    public static void roundViewCorner(final Context context, View view)
    {
        ViewOutlineProvider provider = new ViewOutlineProvider()
        {
            public void getOutline(View view, Outline outline)
            {
                // The radius is read and the size taken each time the outline is requested, so
                // both follow the view's current dimensions.
                float cornerRadius = context.getResources().getDimension(R.dimen.image_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        };

        view.setOutlineProvider(provider);
        // Without this, the outline would only shape shadows; clipping makes the content draw with
        // rounded corners too.
        view.setClipToOutline(true);
    }
}
