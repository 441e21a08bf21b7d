package com.amazon.tv.leanback.scrolling;

/**
 * Transform holding a GridState object that describes its layout.
 */
public class CollapsibleTransform extends LayoutTransform<GridState> implements IPartialItemVisibility {

  /**
   * Creates a new transform for the specified layout state.
   */
  public CollapsibleTransform(final GridState layoutState) {

    // The transform keeps this state as mLayoutState, and the partial-visibility calls below
    // delegate to it.
    super(layoutState);
  }

  /**
   * Needs no setup, and is final so subclasses cannot add any.
   */
  @Override
  public final void init() {
  }

  /**
   * Sets if partially visible items are allowed.
   * @param allowPartialVisibility true to allow partially visible items.
   */
  @Override
  public final void setShowPartiallyVisibleItems(final boolean allowPartialVisibility) {

    // Stored on the state, not the transform, so anything sharing this GridState sees the change.
    mLayoutState.setShowPartiallyVisibleItems(allowPartialVisibility);
  }

  /**
   * Indicates if partially visible items are currently being shown.
   * @return true if partially visible items are displayed, false otherwise.
   */
  @Override
  public final boolean showPartiallyVisibleItems() {

    return mLayoutState.showPartiallyVisibleItems();
  }
}
