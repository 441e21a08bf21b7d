package com.amazon.tv.carousel.minidetails;

/**
 * A view showing the mini details of the focused carousel item.
 */
public interface IMiniDetailsView {
    void setListener(IMiniDetailsListener listener);
}
