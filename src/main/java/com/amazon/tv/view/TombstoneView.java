/*
 * A fontable text view that, when FocusedShimmerGradient.IS_ENABLED is set, draws the
 * FocusedShimmerView from getInstance over its text while the view is selected and its window has
 * focus. Gaining either condition while the other already holds starts the shimmer. Losing either
 * stops it, but only if the shimmer's parent view is this one.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TombstoneView extends FontableTextView {
    public TombstoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (FocusedShimmerGradient.IS_ENABLED) {
            FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
            if (isSelected() && hasWindowFocus()) {
                shimmerView.draw(canvas);
                // Invalidating after each shimmer draw keeps it redrawing every frame while the
                // view is selected and focused.
                invalidate();
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && isSelected()) {
            setupAndPlayAnimation();
        } else if (FocusedShimmerGradient.IS_ENABLED) {
            FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
            // The parent check stops only a shimmer set up for this view, leaving one that belongs
            // to another view running.
            if (shimmerView.getParentView() == this) {
                shimmerView.stopAnimation();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        boolean wasSelected = isSelected();
        super.setSelected(selected);
        if (!wasSelected && selected) {
            setupAndPlayAnimation();
        } else if (wasSelected && !selected && FocusedShimmerGradient.IS_ENABLED) {
            FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
            if (shimmerView.getParentView() == this) {
                shimmerView.stopAnimation();
            }
        }
    }

    public final void setupAndPlayAnimation() {
        if (!FocusedShimmerGradient.IS_ENABLED) {
            return;
        }
        FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
        if (isSelected() && hasWindowFocus()) {
            // The shimmer is sized to this view before it plays, and this view is passed as its
            // parent.
            shimmerView.attemptLayout(getWidth(), getHeight());
            shimmerView.setupAndPlayAnimation(330.0f, 27.0f, 450.0f, this);
        }
        invalidate();
    }
}
