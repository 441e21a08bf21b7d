package com.amazon.tv.leanback.widget;

/**
 * A PresenterSelector will determine which presenter that should be used when rendering a particular row of data.
 */
public abstract class PresenterSelector
{
    /**
     * Takes no item argument, so the same presenter is returned for every row.
     */
    public abstract Presenter getPresenter();
}
