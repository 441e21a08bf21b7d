package com.amazon.tv.leanback.widget;

/**
 * Base presenter for rows.
 */
public abstract class RowPresenter extends Presenter
{
    /**
     * A ViewHolder for the Row.
     */
    public static final class ViewHolder extends Presenter.ViewHolder
    {
        /**
         * Header holder that receives the row's position from ItemLayoutPositionFacet.
         */
        RowHeaderPresenter.ViewHolder mHeaderViewHolder;

        protected ViewHolder()
        {
            // Has no view of its own.
            super(null);
        }
    }

    /**
     * ContainerViewHolder is the container of the row's ViewHolder.
     */
    final static class ContainerViewHolder extends Presenter.ViewHolder
    {

        /**
         * The wrapped row holder, whose header also gets position updates.
         */
        RowPresenter.ViewHolder mRowViewHolder;

        protected ContainerViewHolder()
        {
            super(null);
        }
    }

}
