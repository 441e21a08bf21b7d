package com.amazon.tv.leanback.scrolling;

import android.view.View;

import com.amazon.tv.jarvisuilibrary.cards.IBorderedView;
import com.amazon.tv.leanback.widget.ShadowOverlayContainer;

/**
 * Transform that scales elements, applying translations to selected element.
 */
public final class ScaleSelectedTransform extends CollapsibleTransform {

  public float mFirstScaledItemWidth = -1.0f;
  public float mSecondScaledItemWidth = -1.0f;

  public ScaleSelectedTransform() {

    super(new GridState());
    // A selected item grows to at most 1.33 times its size.
    mMaxVerticalScaleFactor = 1.33f;
  }

  /**
   * Applies a transform to the specified view.
   * @param view view to apply transform.
   * @param neighborOffset offset of the view from the selected item.
   */
  @Override
  public final void transformItemView(final View view, final float isFirstVisibleItem,
      final float neighborOffset, final int itemOffset) {

    super.transformItemView(view, isFirstVisibleItem, neighborOffset, itemOffset);

    // This only transforms the item offset: for item offset of 0, it's full size.
    // for item offset of 1 or more, it's normal size.
    final float neighborDistance = 1.0f - Math.min(Math.abs(neighborOffset), 1.0f);

    // The larger of the parent and own distances wins, so either being away shrinks the effect.
    final float layoutDistance = 1.0f - Math.max(mParentState.mDistanceToSelected, mLayoutState.mDistanceToSelected);
    final float depthDistance = neighborDistance * layoutDistance;
    // Example: centre item with both distances 0 gives a scale of 1.33; neighbours stay at 1.0.
    final float scaleIncrement = 1.0f + (depthDistance * (mMaxVerticalScaleFactor - 1.0f));
    // Highest for neighbours of a selected layout, 0 for the centre item.
    final float ZFactor = (1 - neighborDistance) * layoutDistance;
    // horizontal shift applied to the neighbours of the selected item
    final float TranslationFactor = -10;

    view.setPivotX(0.0f);
    // Scaling grows rightward from the left edge, centred vertically.
    view.setPivotY(view.getHeight() / 2);

    view.setScaleX(scaleIncrement);
    view.setScaleY(scaleIncrement);

    if ((neighborOffset < 1.0f) && (neighborOffset >= 0.0f)) {
      // The extra width from scaling is recorded so later items can be shifted right past it.
      mFirstScaledItemWidth = (scaleIncrement - 1.0f) * view.getWidth();

    } else if ((neighborOffset < 0.0f) && (neighborOffset >= -1.0f)) {
      mSecondScaledItemWidth = (scaleIncrement - 1.0f) * view.getWidth();
    }

    // Items right of centre shift left by 10*Z; items left of centre add the recorded widths;
    // offset 0 stays put.
    final float translationValue =
        neighborOffset > 0.0f ? TranslationFactor * ZFactor : neighborOffset < 0.0f
            ? (neighborOffset >= -1.0f
                ? mFirstScaledItemWidth + (TranslationFactor * -1 * ZFactor)
                : mFirstScaledItemWidth + mSecondScaledItemWidth + (TranslationFactor * -1 * ZFactor)) : 0.0f;
    view.setTranslationX(translationValue);

    view.setZ(ZFactor);

    // Don't draw the item if it is outside the parent's visible region:
    final View vparent = (View) view.getParent();

    boolean leftInHorizontalBounds = vparent.getRight() >= view.getRight();
    boolean rightInHorizontalBounds = vparent.getLeft() <= view.getLeft();
    final boolean horizontalBounds = leftInHorizontalBounds && rightInHorizontalBounds;

    final boolean isVisible = horizontalBounds;

    float alpha = 1.0f;
    final LayoutState layoutState = mParentState;
    // Collapsed only when the parent GridState is collapsible and its level is meaningfully above
    // zero.
    final boolean isCollapsible = layoutState instanceof GridState && ((GridState) layoutState).mCollapsible
        && ((GridState) layoutState).mCollapsedLevel > 0.0f
        && (!(Math.abs((((GridState) layoutState).mCollapsedLevel) - 0.0f) < 0.00784313725490196f));

    final boolean allowPartiallyVisibleItems = layoutState instanceof IPartialItemVisibility ?
        ((IPartialItemVisibility)layoutState).showPartiallyVisibleItems() : true;
    if (isVisible || allowPartiallyVisibleItems) {
      if (!isVisible && isCollapsible) {
        // A hardware layer is used while the item is faded by alpha.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Fades out in proportion to the collapse; level 1 makes it invisible.
        alpha = 1.0f - ((GridState) layoutState).mCollapsedLevel;
      } else {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
      }
    } else {
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      // Items outside the parent are hidden entirely when partial visibility is off.
      alpha = 0.0f;
    }
    view.setAlpha(alpha);

    // Do tile specific things:
    if (view instanceof IBorderedView) {
      ((IBorderedView) view).setSelectionLevel(depthDistance);
    } else if (view instanceof ShadowOverlayContainer) {
      final View wrappedView = ((ShadowOverlayContainer) view).getWrappedView();
      if (wrappedView instanceof IBorderedView) {
        ((IBorderedView) wrappedView).setSelectionLevel(depthDistance);
      }
    }
  }
}
