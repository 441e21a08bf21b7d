package com.amazon.tv.leanback.scrolling;

/**
 * Provide an interface for setting layout properties between transitions
 */
public class LayoutState {
  /**
   * Represents the distance to the currently selected position,
   * where 0.0 means the current position is selected.
   */
  public float mDistanceToSelected;

  /**
   * Creates a new layout state with default values.
   */
  public LayoutState() {

    this(1.0f);
  }

  public LayoutState(final float startSelectedDistance) {

    // Any float is accepted; the transforms treat 0 as selected and 1 as fully away.
    mDistanceToSelected = startSelectedDistance;
  }
}
