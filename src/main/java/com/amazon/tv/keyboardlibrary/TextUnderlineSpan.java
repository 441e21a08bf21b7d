package com.amazon.tv.keyboardlibrary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a colored underline below the characters from start to end of the text it is set on,
 * used to mark the selected completion candidate.
 */
public final class TextUnderlineSpan implements LineBackgroundSpan {

    private final int mColor;
    private final int mStart;
    private final int mEnd;

    public TextUnderlineSpan(int color, int start, int end) {
        mColor = color;
        mStart = start;
        mEnd = end;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
            int bottom, CharSequence text, int lineStart, int lineEnd, int lineNumber) {
        // Only the part of the span that lies on this line is underlined.
        int start = Math.max(mStart, lineStart);
        int end = Math.min(mEnd, lineEnd);
        if (start >= end) {
            return;
        }
        float startX = left + paint.measureText(text, lineStart, start);
        float endX = startX + paint.measureText(text, start, end);
        float thickness = Math.max(1.0f, paint.getTextSize() / 12.0f);
        float lineTop = baseline + paint.descent() / 2.0f;

        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX, lineTop, endX, lineTop + thickness, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
