package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;


import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.TextDelimiter;

import java.util.Locale;

/**
 * This class adds extra FTV string delimiter functionality to TextView
 * It also adds the ability to have a separate color shadow layer on TextView text
 * It will also set the locale for the TextView depending on what is set in the PFM of the FTV
 */
public class FontableTextView extends TextView {

    public int mShadowColor = 0;
    public boolean mLocaleBasedOnPfm = false;

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefaceFromAttr(attrs);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
        // The given defStyle is ignored and 0 is passed instead, so no default style attribute is
        // applied.
        super(context, attrs, 0);
        setTypefaceFromAttr(attrs);
    }

    private void setTextShadow(boolean enabled) {
        Resources resources = getResources();
        if (enabled) {
            float dx = resources.getDimension(R.dimen.ux_shadow_dx);
            float dy = resources.getDimension(R.dimen.ux_shadow_dy);
            float radius = resources.getDimension(R.dimen.ux_shadow_radius);
            setShadowLayer(radius, dx, dy, mShadowColor);
        } else {
            // A zero radius removes any shadow layer set before.
            setShadowLayer(0, 0, 0, 0);
        }
    }

    private void setTypefaceFromAttr(AttributeSet attrs) {
        TypedArray redditStyles = getContext().obtainStyledAttributes(attrs, R.styleable.FontableTextView);
        // parseStyleAttrs recycles the array, so callers must not use it afterwards.
        parseStyleAttrs(redditStyles);
    }

    @Override
    public final boolean canResolveLayoutDirection() {
        return true;
    }

    @Override
    public int getLayoutDirection() {
        return LAYOUT_DIRECTION_LTR;
    }

    public boolean getLocaleBasedOnPfm() {
        return mLocaleBasedOnPfm;
    }

    public final void parseStyleAttrs(TypedArray redditStyles) {
        int fontEnumValue = redditStyles.getInt(2, -1);

        if(!isInEditMode()) {
            Typeface typeFace = FontUtils.getTypeface(fontEnumValue);
            if(typeFace != null) {
                setTypeface(typeFace);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }

        boolean hasShadow = redditStyles.getBoolean(4, false);
        if (hasShadow) {
            // The colour is read only when the shadow is enabled. Otherwise mShadowColor keeps its
            // earlier value.
            mShadowColor = redditStyles.getColor(0,
                    getResources().getColor(R.color.ux_shadow_color));
        }
        setTextShadow(hasShadow);

        // only apply the styled text when no text has been set yet
        CharSequence text = redditStyles.getText(1);
        // Text set before this call wins over the text attribute, so a later setTextAppearance
        // does not overwrite it.
        if (TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(text)) {
            setDelimitedText(text);
        }
        mLocaleBasedOnPfm = redditStyles.getBoolean(3, false);
        if (mLocaleBasedOnPfm) {
            FontUtils.setTextViewLocaleBasedOnPfm(this);
        }
        redditStyles.recycle();
    }

    public void setColorFilter(ColorFilter colorFilter) {
        getPaint().setColorFilter(colorFilter);
        invalidate();
    }

    public void setDelimitedText(CharSequence text) {
        // Empty or null text is passed through without substitution.
        if (!TextUtils.isEmpty(text)) {
            // Perform the substitutions where necessary
            text = TextDelimiter.performReplacements(text);
        }
        super.setText(text);
    }

    /**
     * set if this TextView's localization is based on Pfm or Locale
     * @param newLocaleBasedOnPfm use locale based on Pfm vs Locale
     */
    public void setLocaleBasedOnPfm(boolean newLocaleBasedOnPfm) {
        mLocaleBasedOnPfm = newLocaleBasedOnPfm;
        if (mLocaleBasedOnPfm) {
            FontUtils.setTextViewLocaleBasedOnPfm(this);
        }
        else {
            setTextLocale(Locale.getDefault());
        }
    }

    @Override
    public final void setTextAppearance(Context context, int appearanceId) {
        super.setTextAppearance(context, appearanceId);
        TypedArray redditStyles = getContext().obtainStyledAttributes(appearanceId, R.styleable.FontableTextView);
        parseStyleAttrs(redditStyles);
    }
}
