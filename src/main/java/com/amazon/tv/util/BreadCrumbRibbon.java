package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.view.LinearLayoutLTR;
import com.amazon.tv.view.MarqueeTextView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Category ribbon showing the category name and the item number within the category.
 */
public class BreadCrumbRibbon extends LinearLayoutLTR {
    /** Number of characters to inset the string by during x-translation. */
    public int mCategoryNameInsetCharCount;

    /** The current category name. */
    public String mCategoryName;

    /** The current category name,view. */
    public MarqueeTextView mCategoryNameTextView;

    /** The current item number,view. */
    public TextView mCategoryItemNumberViewNumerator;

    /** The separator between the item number and the total item number. */
    public TextView mCategoryItemNumberViewSeparator;

    /** The current total item number,view. */
    public TextView mCategoryItemNumberViewDenominator;

    /*---------------------------------------------------------------------------------------------
                 ---------------------::: Initialization :::------------------------
                 All the constructors and lifecycle functions should go into this
                 section.
    ---------------------------------------------------------------------------------------------*/
    public BreadCrumbRibbon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        Locale newLocale = Locale.getDefault();
        // The formatter locale is refreshed only when the default locale has changed since the
        // last attach.
        if (!newLocale.equals(sFormatterLocale)) {
            sFormatterLocale = newLocale;
            final NumberFormat formatter = NumberFormat.getNumberInstance(sFormatterLocale);
        }
    }

    /**
     * Caches all sub-views after inflation.
     */
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        final Resources resources = getContext().getResources();

        // These setting and resource reads return values that are not kept.
        final LauncherLibrarySettings settings = LauncherLibrarySettings.sInstance;
        settings.getAnimInt("Breadcrumb_Appear_Animation_Duration_(ms)");
        settings.getAnimInt("Breadcrumb_Vanish_Animation_Duration_(ms)");
        resources.getInteger(R.integer.bread_crumb_animation_delay_ms);

        mCategoryNameTextView = (MarqueeTextView) findViewById(R.id.ribbon_category_name_view);
        mCategoryItemNumberViewNumerator = (TextView) findViewById(R.id.ribbon_item_number_view_numerator);
        mCategoryItemNumberViewSeparator = (TextView) findViewById(R.id.ribbon_item_number_view_separator);
        mCategoryItemNumberViewDenominator = (TextView) findViewById(R.id.ribbon_item_number_view_denominator);
    }

    /*---------------------------------------------------------------------------------------------
         ---------------------::: Public API and helper functions :::------------------------
         All the functions that can be called by outside objects belong here.
    ---------------------------------------------------------------------------------------------*/

    /** Returns the current category name. */
    public String getCategoryName() {
        return mCategoryNameTextView.getText().toString();
    }

    /** Returns the current item number of the category. */
    public String getCategoryItemNumber() {
        return mCategoryItemNumberViewNumerator.getText().toString();
    }

    /** Returns the current total number of the category. */
    public String getTotalCategoryItemsCount() {
        return mCategoryItemNumberViewDenominator.getText().toString();
    }

    /** Sets the category name. */
    public void setCategoryName(final String categoryName) {
        // Keeps the current inset; it is clamped again against the new name's length.
        setCategoryName(mCategoryNameInsetCharCount, categoryName);
    }

    /** Currently a no-op. */
    public void setItemIndexInCategory(final int itemIndexInCategory) {
    }

    /** Currently a no-op. */
    public void setNumTitlesInCategory(final int numTitlesInCategory) {
    }

    /** Sets the current visiblity of the item number. */
    public void setItemNumberVisiblity(final int visibility) {
        mCategoryItemNumberViewNumerator.setVisibility(visibility);
        mCategoryItemNumberViewSeparator.setVisibility(visibility);
        mCategoryItemNumberViewDenominator.setVisibility(visibility);
    }

    /**
     * Sets the translation as function of the number of characters in the category name
     * string.
     */
    public void setTranslateLeftCharCount(final int charCount) {
        setCategoryName(charCount, mCategoryName);
    }

    /**
     * Sets the category name and shifts the ribbon left by the width of the given number of
     * leading characters of the name.
     */
    public final void setCategoryName(final int numCharsInserted, final String categoryName) {
        // TextUtils.equals treats two nulls as equal, so a null name matches an empty-null view
        // text.
        final boolean hasNameChanged = !TextUtils.equals(mCategoryNameTextView.getText(), categoryName);
        if (hasNameChanged) {
            mCategoryName = categoryName;
            mCategoryNameTextView.setText(categoryName);
        } else {
            // Restart marquee scrolling if the text does not fit into the view.
            final MarqueeTextView textView = mCategoryNameTextView;
            final int measuredWidth = textView.getMeasuredWidth();
            // Marquee restarts only when text plus horizontal padding is wider than the measured
            // view; a view not yet measured has width 0, so any text restarts it.
            if (textView.mTextWidth + textView.getPaddingLeft() + textView.getPaddingRight()
                    > measuredWidth) {
                textView.mScrollState = 1;
            }
        }

        // Clamp the inset to the range [0, name length].
        final String currentCategoryName = categoryName != null ? categoryName : "";
        // Clamped to [0, length]: with name "Movies", 9 becomes 6 and -2 becomes 0; a null name
        // gives 0.
        final int newInsetCharCount = Math.max(0, Math.min(numCharsInserted,
                currentCategoryName.length()));
        final boolean hasInsetCharCountChanged = newInsetCharCount != mCategoryNameInsetCharCount;
        if (hasInsetCharCountChanged) {
            mCategoryNameInsetCharCount = newInsetCharCount;
        }

        // Translation is recomputed only when the name or the inset changed, avoiding a text
        // measurement on repeated calls.
        if (hasNameChanged || hasInsetCharCountChanged) {
            // Negative width of the first N characters shifts the ribbon left: if "Mov" measures
            // 42px, translationX becomes -42.
            float newX = -mCategoryNameTextView.getPaint().
                    measureText(currentCategoryName, 0, newInsetCharCount);
            setTranslationX(newX);
        }
    }

    /** Cache the locale used while formatting numbers. */
    public static Locale sFormatterLocale = Locale.getDefault();

    static {
        NumberFormat.getNumberInstance(sFormatterLocale);
    }
}
