/*
 * A focusable tile that shows a shared shimmer sweep on top of itself only while it is selected
 * and its window has focus. Becoming selected, or regaining window focus while selected, starts
 * the sweep through setupAndPlayAnimation, which sizes the shared FocusedShimmerView to this tile
 * and passes it glow width 330, peak alpha 27 and speed 450. Losing either condition stops the
 * sweep only if the shared view still belongs to this tile, and draw paints the sweep over the
 * tile's children frame by frame.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

public class FacetedTombstoneView extends LinearLayoutLTR {
    public FacetedTombstoneView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.view.View
    public final void draw(Canvas canvas) {
        // Children are drawn first so the shimmer is layered over them.
        super.draw(canvas);

        if (FocusedShimmerGradient.IS_ENABLED) {
            FocusedShimmerView instance = FocusedShimmerView.getInstance(getContext());
            if (isSelected() && hasWindowFocus()) {
                instance.draw(canvas);
                // Invalidating here schedules the next frame, so redrawing continues for as long
                // as the tile stays selected and focused.
                invalidate();
            }
        }
    }

    @Override // android.view.View
    public final void onFinishInflate() {
        super.onFinishInflate();
        TextView textView = (TextView) findViewById(R.id.title);
        TextView textView2 = (TextView) findViewById(R.id.subtitle);
        ImageView imageView = (ImageView) findViewById(R.id.logo);
    }

    @Override // android.view.View
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && isSelected()) {
            setupAndPlayAnimation();
        } else if (FocusedShimmerGradient.IS_ENABLED) {
            FocusedShimmerView instance = FocusedShimmerView.getInstance(getContext());
            // The shared view may already belong to another tile, and stopping it here would cut
            // off that tile's sweep.
            if (instance.getParentView() == this) {
                instance.stopAnimation();
            }
        }
    }

    @Override // android.view.View
    public void setSelected(boolean selected) {
        // The old state is read before the super call so that only a change from unselected to
        // selected starts a sweep, and a repeated setSelected(true) does not restart it.
        boolean isSelected = isSelected();
        super.setSelected(selected);
        if (!isSelected && selected) {
            setupAndPlayAnimation();
        } else if (isSelected && !selected && FocusedShimmerGradient.IS_ENABLED) {
            FocusedShimmerView instance = FocusedShimmerView.getInstance(getContext());
            if (instance.getParentView() == this) {
                instance.stopAnimation();
            }
        }
    }

    public final void setupAndPlayAnimation() {
        if (!FocusedShimmerGradient.IS_ENABLED) {
            return;
        }
        FocusedShimmerView instance = FocusedShimmerView.getInstance(getContext());
        if (isSelected() && hasWindowFocus()) {
            // The shared view draws straight into this tile's canvas, so it is laid out at 0,0
            // with this tile's size.
            instance.attemptLayout(getWidth(), getHeight());
            instance.setupAndPlayAnimation(330.0f, 27.0f, 450.0f, this);
        }
        // Invalidates even when the sweep was not started, so draw runs again with the current
        // state.
        invalidate();
    }
}
