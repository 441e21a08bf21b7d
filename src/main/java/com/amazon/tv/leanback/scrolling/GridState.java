/*
 * Grid layout state that starts one full step (1.0) from the selected position and holds the flags
 * ScaleSelectedTransform reads from its parent state.
 */
package com.amazon.tv.leanback.scrolling;

public final class GridState extends LayoutState implements IPartialItemVisibility {

  public boolean mShowPartiallyVisibleItems = true;
  public boolean mCollapsible = false;
  /**
   * When mCollapsible is set and this level is above about 0.0078, items outside the parent's
   * horizontal bounds get alpha 1.0 minus this level.
   */
  public float mCollapsedLevel = 0.0f;
  
  public GridState() {

    super(1.0f);
    mCollapsedLevel = 0.0f;
  }

  @Override
  public final void setShowPartiallyVisibleItems(final boolean allowPartialVisibility) {

    mShowPartiallyVisibleItems = allowPartialVisibility;
  }

  @Override
  public final boolean showPartiallyVisibleItems() {

    return mShowPartiallyVisibleItems;
  }
}
