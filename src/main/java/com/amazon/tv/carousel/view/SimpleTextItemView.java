/*
 * Carousel item that shows one TextView, with 2D list shadows off.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

public class SimpleTextItemView extends CarouselItemView {

    public TextView mTextView;

    public SimpleTextItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        setUse2dListShadows(false);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The text view is found only after inflation, so setText and setTextColor need
        // onFinishInflate to have run first.
        this.mTextView = (TextView) findViewById(R.id.simple_text);
        this.mTextView.setSelectAllOnFocus(true);
    }

    public void setText(String text) {
        this.mTextView.setText(text);
    }

    public void setTextColor(int color) {
        this.mTextView.setTextColor(color);
    }
}
