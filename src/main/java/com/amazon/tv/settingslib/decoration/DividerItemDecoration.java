/*
 * Draws a divider drawable below each visible RecyclerView child except the last one on screen.
 * The drawable is loaded once in the constructor, and each one is stretched horizontally between a
 * start inset and the list width minus an end inset, with both insets read from theme attributes
 * on every draw.
 */
package com.amazon.tv.settingslib.decoration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.util.ThemeUtils;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public final Drawable mDivider;
    public final Context mContext;

    public DividerItemDecoration(Activity activity, int resId) {
        mContext = activity;
        mDivider = activity.getDrawable(resId);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        // Both insets are resolved through the theme on each draw pass, so a theme change applies
        // the next time the list redraws.
        int left = ThemeUtils.getDimensionPixelSizeFromAttr(mContext,
                R.attr.sl_middle_pane_item_padding_start);
        int right = recyclerView.getWidth()  -
                ThemeUtils.getDimensionPixelSizeFromAttr(mContext,
                        R.attr.sl_middle_pane_item_padding_end);
        Drawable divider;
        int top;
        int bottom;

        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The check is against laid-out children, not adapter items, so the bottom-most
            // visible child gets no divider even when more items follow off screen.
            if (i == childCount - 1) {
               // This is the last item, skip drawing a
                // divider line below it.
                continue;
            }
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params =
                ((RecyclerView.LayoutParams) child.getLayoutParams());

            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height. For example, a bottom of 300 with a margin of 8 and a
            // height of 2 gives a band from 308 to 310.
            top = child.getBottom() + params.bottomMargin;
            divider = mDivider;
            bottom = top + divider.getIntrinsicHeight();

            // The single shared drawable has its bounds reset for each child just before it is
            // drawn.
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
