package com.amazon.tv.leanback.widget;

/**
 * An ObjectAdapter is the base adapter class that can be used to provide data binding to views to be rendered in a listbased user interfaces.
 * <p/>
 * Subclasses must override
 * <ul>
 * <li> {@link #size()}
 * <li> {@link #get()}
 * </ul>
 */
public abstract class ObjectAdapter
{
    /**
     * Chooses the presenter used for this adapter's items.
     */
    PresenterSelector mPresenterSelector;

    /**
     * Gets the number of items in the adapter.
     */
    public abstract int size();

    /**
     * Returns an item of the adapter.
     */
    public abstract Object get();
}
