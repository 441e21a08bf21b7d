/*
 * A ToggleButton that sets its font from the styled attributes at construction and again on
 * setTextAppearance. When the layout gives it no id, it takes the framework's internal switch
 * widget id.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ToggleButton;

import com.amazon.tv.settings.v2.R;

import com.amazon.tv.util.FontUtils;

public class FontableToggleButton extends ToggleButton {

    public FontableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypefaceFromAttr(attrs);

        // without an id of its own, take the framework's switch widget id
        int theId = getId();
        // getId returns -1 (View.NO_ID) when no id was set, so this check also catches that case.
        if (theId <= 0) {
            try {
                // Reflection into the framework's internal id class; any failure is logged and the
                // id stays unchanged.
                Class<?> resId = Class.forName("com.android.internal.R$id");
                setId(resId.getField("switchWidget").getInt(null));
            } catch (Throwable throwable) {
                Log.w("FontableToggleButton", "init: exception", throwable);
            }
        }
    }

    private void setFont(TypedArray redditStyles) {
        int fontEnumValue = redditStyles.getInt(0, -1);
        // setFont recycles the array itself, so callers must not read from it afterwards.
        redditStyles.recycle();

        if(!isInEditMode()) {
            Typeface typeFace = FontUtils.getTypeface(fontEnumValue);
            if(typeFace != null) {
                setTypeface(typeFace);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    private void setTypefaceFromAttr(AttributeSet attrs) {
        TypedArray redditStyles = getContext().obtainStyledAttributes(attrs, R.styleable.FontableToggleButton);
        setFont(redditStyles);
    }

    @Override
    public final void setTextAppearance(Context context, int appearanceId) {
        super.setTextAppearance(context, appearanceId);
        TypedArray redditStyles = getContext().obtainStyledAttributes(appearanceId, R.styleable.FontableToggleButton);
        setFont(redditStyles);
    }
}
