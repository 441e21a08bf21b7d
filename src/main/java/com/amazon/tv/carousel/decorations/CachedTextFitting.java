/*
 * Caches how one string fits a pixel width with a given paint, so per-frame draws measure again
 * only when the text, width or paint changes. Ellipsizing at the end happens lazily, once per
 * change, on the first getFittingText call. reset clears everything so a pooled owner starts
 * empty.
 */
package com.amazon.tv.carousel.decorations;

import android.text.TextPaint;
import android.text.TextUtils;

final class CachedTextFitting {
    private String mText;
    private int mWidth;
    private TextPaint mPaint;
    private boolean mTextWillFit = true;
    private String mEllipsizedText;
    private String mReplacementText;

    /**
     * Updates the cached text, width and paint.
     *
     * @return Whether anything changed.
     */
    public final boolean updateTextFitting(String text, int width, TextPaint paint) {
        // Null text clears the cache and returns true only if text was set before; mTextWillFit
        // stays true so getFittingText returns null.
        if (text == null) {
            final boolean ret = mText != null;
            mText = null;
            mWidth = 0;
            mPaint = null;
            mEllipsizedText = null;
            mTextWillFit = true; /* so that the getter could return null */
            return ret;
        } else {
            // The paint is compared by identity, so passing the same paint object counts as
            // unchanged.
            if (text.equals(mText) && width == mWidth && paint == mPaint) {
                return false;
            }

            mText = text;
            mWidth = width;
            mPaint = paint;
            mEllipsizedText = null;
            // Example: text measuring 220 px for a width of 200 gives false, so getFittingText
            // ellipsizes it.
            mTextWillFit = mPaint.measureText(mText) <= width;
            return true;
        }
    }

    /**
     * Compute text fitting on demand.
     *
     * @return Something to use in a draw call, or null.
     */
    public final String getFittingText() {
        if (mTextWillFit) return mText;
        if (mReplacementText != null) return mReplacementText;
        // The ellipsized result is computed on the first request after an update and reused until
        // the next change.
        if (mEllipsizedText == null) mEllipsizedText = (String) TextUtils.ellipsize(
            mText,
            mPaint,
            mWidth,
            TextUtils.TruncateAt.END
        );
        return mEllipsizedText;
    }

    public final void reset() {
        mText = null;
        mWidth = 0;
        mPaint = null;
        mTextWillFit = true;
        mEllipsizedText = null;
        mReplacementText = null;
    }
}
