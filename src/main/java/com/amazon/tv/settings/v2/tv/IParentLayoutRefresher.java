package com.amazon.tv.settings.v2.tv;

/**
 * For a given layout below this class in the hierarchy, this interface can be used to trigger
 * regenerating and resetting the layout
 */
@FunctionalInterface
public interface IParentLayoutRefresher {
    /**
     * It has a single abstract method, so a lambda or method reference can implement it.
     */
    void refreshLayout();
}
