/*
 * Subclasses the input method framework's ExtractEditText and adds no behaviour, so layouts can
 * name this class. The shorter constructors chain down, supplying null attributes and zero style
 * defaults.
 */
package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

public class AmazonExtractEditText extends ExtractEditText {

    public AmazonExtractEditText(Context context) {
        this(context, null);
    }

    public AmazonExtractEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Passes 0 as the default style resource, so only defStyleAttr can supply default styling.
     */
    public AmazonExtractEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public AmazonExtractEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
