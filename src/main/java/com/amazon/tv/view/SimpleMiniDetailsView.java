/*
 * A fontable text view that meets the mini-details view contract with no behaviour of its own;
 * getLayoutId gives callers the layout resource to inflate it from.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.settings.v2.R;

public class SimpleMiniDetailsView extends FontableTextView implements IMiniDetailsView {
    public SimpleMiniDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setListener(IMiniDetailsListener listener) {
    }

    public static int getLayoutId() {
        return R.layout.simple_mini_details_layout;
    }
}
