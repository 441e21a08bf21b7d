/*
 * Shows a description in at most mMaxLines lines. A body text view holds all but the last line,
 * and a single-line footer beneath it holds the next stretch of text, followed by a guillemet
 * image when the text is cut. onMeasure splits the text and decides footer visibility and ellipsis
 * only after setText or setMaxLines raise mMeasureText. onLayout then places the footer and
 * guillemet under the body's last shown line, and makes the view clickable only when it places the
 * guillemet. setForceEllipsized shows the guillemet even when all the text fits.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.amazon.tv.settings.v2.R;

import java.lang.ref.WeakReference;

public class MiniDescriptionTextView extends FrameLayoutLTR {
    /**
     * Total lines including the footer line; the body gets one fewer, so the default 3 leaves the
     * body 2 lines.
     */
    public int mMaxLines = 3;
    public FontableTextView mBodyText;
    public boolean mFooterVisible = false;
    /**
     * Raised by setText and setMaxLines and cleared by onMeasure, so the text split is redone only
     * on the first measure pass after a change; other passes reuse the footer as it stands.
     */
    public boolean mMeasureText = false;
    public FontableTextView mFooterText;
    public ImageViewLTR mGuillemet;
    public int mGuillemetDrawableId = 0;
    public int mGuillemetHeight;
    public int mGuillemetMargin;
    public int mGuillemetWidth;
    public CharSequence mFullText;
    public boolean mUseGuillemet = true;
    public boolean mIsEllipsized = false;
    public boolean mForceEllipsized = false;

    public MiniDescriptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mGuillemet = new ImageViewLTR(context, attrs);
        mGuillemet.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EllipsizedTextView);
            // Index 0 of the styled attributes picks the guillemet drawable, falling back to the
            // bundled guillemet resource.
            mGuillemetDrawableId = a.getResourceId(0, R.drawable.guillemet);
            a.getDimension(2, 0.0f);
            a.getDimension(1, 0.0f);
            a.recycle();
        }
        if (mGuillemetDrawableId > 0) {
            mGuillemet.setImageResource(mGuillemetDrawableId);
        }
        // Measuring the image once with unspecified specs gives its natural size, which later
        // reserves footer width and centres the image in a line.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mGuillemet.measure(measureSpec, measureSpec);
        mGuillemetWidth = mGuillemet.getMeasuredWidth();
        mGuillemetHeight = mGuillemet.getMeasuredHeight();
        mBodyText = new FontableTextView(context, attrs);
        mBodyText.setEllipsize(null);
        mBodyText.setGravity(51);
        // Reapplying the body's own max lines makes the body hold one line fewer, reserving the
        // last line for the footer.
        // A body with no max lines keeps this view's default mMaxLines instead.
        setMaxLines(mBodyText.getMaxLines() == Integer.MAX_VALUE ? mMaxLines : mBodyText.getMaxLines());
        mGuillemetMargin = (int) getResources().getDimension(R.dimen.mini_detail_guillemet_margin);
        mFooterText = new FontableTextView(context, attrs);
        mFooterText.setSingleLine();
        mFooterText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(mBodyText);
        addView(mFooterText);
        addView(mGuillemet);
        setUseGuillemet(mUseGuillemet);
        setWillNotDraw(false);
    }

    public int getMaxLines() {
        return this.mMaxLines;
    }

    public void setMaxLines(int maxLines) {
        this.mMaxLines = maxLines;
        // Raising mMeasureText makes the next onMeasure redo the split; only a redraw is requested
        // here, not a layout.
        this.mBodyText.setMaxLines(maxLines - 1);
        this.mMeasureText = true;
        invalidate();
    }

    public int getLineCount() {
        // Counts only the lines the body shows, plus one for a visible footer: 5 wrapped lines
        // with a body limit of 2 and a footer give 3.
        return Math.min(this.mBodyText.getLineCount(), this.mBodyText.getMaxLines()) + (this.mFooterVisible ? 1 : 0);
    }

    public CharSequence getText() {
        return this.mFullText;
    }

    public void setExpandedContentViewProvider(SingleViewProvider provider) {
    }

    public boolean getForceEllipsized() {
        return this.mForceEllipsized;
    }

    public void setForceEllipsized(boolean forceEllipsized) {
        this.mForceEllipsized = forceEllipsized;
        if (forceEllipsized) {
            setUseGuillemet(true);
        }
    }

    public void setText(CharSequence text) {
        // text must not be null, since equals is called on it; an equal text skips all remeasuring
        // and layout.
        if (!text.equals(this.mFullText)) {
            this.mFullText = text;
            this.mBodyText.setText(text);
            this.mMeasureText = true;
            requestLayout();
        }
    }

    public void setReadMoreText(CharSequence charSequence) {
    }

    public void setReadMoreTextGenerator(ReadMoreTextGenerator readMoreTextGenerator) {
        if (readMoreTextGenerator != null) {
            new WeakReference<>(readMoreTextGenerator);
        }
    }

    public void setUseGuillemet(boolean useGuillemet) {
        this.mUseGuillemet = useGuillemet;
        // With a guillemet the footer is not ellipsized, because onMeasure already cuts its text
        // short to leave room; without one, the footer ends in an ellipsis instead.
        if (this.mUseGuillemet) {
            this.mGuillemet.setVisibility(View.VISIBLE);
            this.mFooterText.setEllipsize(null);
            return;
        }
        this.mGuillemet.setVisibility(View.GONE);
        this.mFooterText.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With nothing below the body, footer and guillemet collapse to an empty rectangle, so
        // positions left from an earlier text do not show.
        if (!this.mFooterVisible && !this.mForceEllipsized) {
            this.mFooterText.layout(0, 0, 0, 0);
            if (this.mGuillemet.getVisibility() == View.VISIBLE) {
                this.mGuillemet.layout(0, 0, 0, 0);
            }
            setClickable(false);
            return;
        }
        if (this.mForceEllipsized) {
            this.mIsEllipsized = true;
            this.mUseGuillemet = true;
        }
        // A zero line count means the body's text layout is not ready, so placement is posted to
        // run after the current pass, when line positions are known.
        if (this.mBodyText.getLineCount() == 0) {
            this.mBodyText.post(new Runnable() {
                @Override
                public final void run() {
                    MiniDescriptionTextView.this.layoutFooterAndGuillemet();
                }
            });
        } else {
            layoutFooterAndGuillemet();
        }
    }

    public final void layoutFooterAndGuillemet() {
        int lineHeight = this.mBodyText.getLineHeight();
        int left = this.mBodyText.getLeft();
        // The footer starts right under the body's last shown line: with body top 0, line height
        // 30 and 2 shown lines, it spans 60 to 90.
        int top = this.mBodyText.getTop() + (Math.min(this.mBodyText.getLineCount(), this.mBodyText.getMaxLines()) * lineHeight);
        this.mFooterText.layout(left, top, this.mFooterText.getMeasuredWidth() + left, top + lineHeight);
        boolean clickable = false;
        if (this.mIsEllipsized && this.mUseGuillemet) {
            clickable = true;
            int guillemetLeft = left + (this.mFooterText.length() > 0 ? this.mFooterText.getMeasuredWidth() + this.mGuillemetMargin : 0);
            int guillemetTop = Math.round(0.5f * (lineHeight - this.mGuillemetHeight)) + top;
            // In the forced case with no footer line, the guillemet moves up onto the body's last
            // line and the footer is hidden.
            if (!this.mFooterVisible) {
                guillemetTop -= lineHeight;
                this.mFooterText.layout(0, 0, 0, 0);
            }
            this.mGuillemet.layout(guillemetLeft, guillemetTop, this.mGuillemetWidth + guillemetLeft, this.mGuillemetHeight + guillemetTop);
            setClickable(true);
        }
        if (!clickable) {
            if (this.mGuillemet.getVisibility() == View.VISIBLE) {
                this.mGuillemet.layout(0, 0, 0, 0);
            }
            setClickable(false);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Mode 0 is UNSPECIFIED; the split needs a width limit, so only EXACTLY or AT_MOST widths
        // are accepted.
        if (widthMode == 0) {
            throw new RuntimeException("Measure specs not supported for mini details");
        }
        if (this.mMeasureText) {
            this.mMeasureText = false;
            this.mIsEllipsized = false;
            this.mFooterVisible = false;
            this.mBodyText.measure(widthMeasureSpec, heightMeasureSpec);
            if (this.mBodyText.getLineCount() > this.mBodyText.getMaxLines()) {
                this.mFooterVisible = true;
                // Line mMaxLines - 1 is the first line the body hides, because the body shows
                // mMaxLines - 1 lines; with mMaxLines 3, the footer text begins at line index 2.
                int footerStart = this.mBodyText.getLayout().getLineStart(this.mMaxLines - 1);
                int footerEnd = this.mFullText.length();
                // More than one hidden line means the footer cannot hold the rest, so the text is
                // cut: with a body limit of 2, a 4-line text is ellipsized and a 3-line text is
                // not.
                if (this.mBodyText.getLineCount() > this.mBodyText.getMaxLines() + 1) {
                    this.mIsEllipsized = true;
                    int footerEnd2 = this.mBodyText.getLayout().getLineEnd(this.mMaxLines - 1);
                    // Without a guillemet the end runs forward to just past the next space,
                    // finishing the current word so the footer's own end ellipsis trims it.
                    if (!this.mUseGuillemet) {
                        do {
                            footerEnd2++;
                            if (footerEnd2 >= this.mFullText.length()) {
                                break;
                            }
                        } while (this.mFullText.charAt(footerEnd2 - 1) != ' ');
                    } else {
                        footerEnd2 = findGuillemetTruncationIndex(this.mFullText, footerStart, footerEnd2);
                    }
                    footerEnd = footerEnd2;
                }
                this.mFooterText.setText(this.mFullText.subSequence(footerStart, Math.min(footerEnd, this.mFullText.length())), TextView.BufferType.NORMAL);
                int maxWidth = widthSize;
                if (this.mIsEllipsized && this.mUseGuillemet) {
                    maxWidth -= this.mGuillemetWidth + this.mGuillemetMargin;
                }
                this.mFooterText.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                // Forced but not naturally cut: if footer, image and margin together reach the
                // full width, the footer is cut back from the end of the text and measured again.
                if (!this.mIsEllipsized && this.mForceEllipsized) {
                    int totalWidth = this.mFooterText.getMeasuredWidth() + this.mGuillemetWidth + this.mGuillemetMargin;
                    if (totalWidth >= widthSize) {
                        this.mFooterText.setText(this.mFullText.subSequence(footerStart, findGuillemetTruncationIndex(this.mFullText, footerStart, this.mFullText.length())), TextView.BufferType.NORMAL);
                        this.mFooterText.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                    }
                }
            } else {
                // All text fits in the body; in the forced case the footer is measured with the
                // full text only to see whether a guillemet would fit after it.
                this.mFooterVisible = false;
                if (this.mForceEllipsized) {
                    this.mFooterText.setText(this.mFullText);
                    int maxWidth2 = widthSize - (this.mGuillemetWidth + this.mGuillemetMargin);
                    this.mFooterText.measure(MeasureSpec.makeMeasureSpec(maxWidth2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                    // When it would not fit, both footer and body get the text cut back from its
                    // end, while mFullText keeps the whole string.
                    if (this.mFooterText.getMeasuredWidth() >= maxWidth2) {
                        int footerEnd3 = findGuillemetTruncationIndex(this.mFullText, 0, this.mFullText.length());
                        this.mFooterText.setText(this.mFullText.subSequence(0, footerEnd3), TextView.BufferType.NORMAL);
                        this.mBodyText.setText(this.mFooterText.getText());
                        this.mFooterText.measure(MeasureSpec.makeMeasureSpec(maxWidth2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                    }
                }
            }
        }
        int measuredHeight = heightSize;
        // Unless the height is exact, it is mMaxLines line heights, capped by an AT_MOST size:
        // line height 30 and 3 lines give 90, or 80 under an AT_MOST of 80.
        if (heightMode != MeasureSpec.EXACTLY) {
            measuredHeight = this.mBodyText.getLineHeight() * this.mMaxLines;
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(widthSize, measuredHeight);
    }

    // Steps back word by word until at least five characters have been cut from the end.
    public static int findGuillemetTruncationIndex(CharSequence source, int start, int end) {
        int curEnd = end;
        // Example: for "aa bb cc dd" with start 0 and end 11, the first step finds the space at 8
        // (cut 3) and the next the space at 5 (cut 6), so 5 is returned. If no space is found
        // before start, start is returned and the footer text is empty.
        for (int cut = 0; cut < 5; cut = end - curEnd) {
            curEnd = TextUtils.lastIndexOf(source, ' ', start, curEnd - 1);
            if (curEnd == -1) {
                return start;
            }
        }
        return curEnd;
    }

    public interface ReadMoreTextGenerator {
    }
}
