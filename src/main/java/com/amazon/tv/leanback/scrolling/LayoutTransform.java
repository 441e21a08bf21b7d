package com.amazon.tv.leanback.scrolling;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import com.amazon.tv.leanback.widget.GridTransformChangeListener;

/**
 * Provide an interface for applying transforms to an items view.
 * @param <LayoutStateType> Defines the type of layout used.
 */
public abstract class LayoutTransform<LayoutStateType extends LayoutState> {

  public final LayoutValueAnimator mEnterAnimator;

  /**
   * Current state of the layout.
   */
  public final LayoutStateType mLayoutState;
  // state of the parent layout; by default it behaves as if there were no parent.
  public final LayoutState mParentState = new LayoutState(0.0f);

  // this is set by the owner of transform instances, to notify of transform changes,
  // ie. state changes.
  public TransformChangeListener mChangeListener;

  // maximum scale factor applied to items.
  public float mMaxVerticalScaleFactor = 1.0f;

  /**
   * Creates a new transform for the specified layout state.
   */
  public LayoutTransform(final LayoutStateType layoutState) {

    mLayoutState = layoutState;
    mEnterAnimator = new LayoutValueAnimator(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(final ValueAnimator animation) {

        // Runs on every animation frame; the listener is assumed to be the GridLayoutManager one,
        // and the cast fails for any other implementation.
        mLayoutState.mDistanceToSelected = (Float)animation.getAnimatedValue();
        if (null != mChangeListener) {
          ((GridTransformChangeListener) mChangeListener).layoutManager.applytransformsAndDispatchVisibleItemsChange();
        }
      }
    }) {};
  }

  public void init() {
  }

  /**
   * Applies a transform to the specified view.
   * @param view view to apply transform.
   * @param absoluteIndexRightMargin offset of the view from the selected item.
   */
  public void transformItemView(final View view, final float relativeIndex,
      final float absoluteIndexRightMargin, final int absoluteIndexLeftMargin) {

    // Near-zero tests use a tolerance of 2/255, about 0.0078, so float drift still counts as zero.
    final boolean isSelected = Math.abs(Math.abs(mLayoutState.mDistanceToSelected) - 0.0f) < 0.00784313725490196f;
    final boolean isCenter = Math.abs(Math.abs(absoluteIndexRightMargin) - 0.0f) < 0.00784313725490196f;
    // Selected only when the layout is at its selected position and the view is the centre item.
    view.setSelected(isSelected && isCenter);
  }

  /**
   * Indicates that an event has occured and the transform needs to handle it.
   * @param event event to handle.
   */
  public final void handleEvent(final String event) {

    final boolean enterEvent = "VerticalGridViewEnter".equals(event);
    final LayoutStateType layoutState = mLayoutState;
    final LayoutValueAnimator animator = mEnterAnimator;
    if (enterEvent) {
      // Starts from the current distance, so an interrupted animation continues without a jump.
      animator.animate(layoutState.mDistanceToSelected, 0.0f);
    } else if ("VerticalGridViewLeave".equals(event)) {
      animator.animate(layoutState.mDistanceToSelected, 1.0f);
    } else {
      // Unknown events only log; state is left unchanged.
      Log.e("LayoutTransform", "Event not handled: ".concat(event));
    }
  }

  public interface TransformChangeListener {
  }

}
