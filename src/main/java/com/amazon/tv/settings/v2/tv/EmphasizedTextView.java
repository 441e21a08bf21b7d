/*
 * TextView that can underline all of its current text on demand.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmphasizedTextView extends TextView {
    public EmphasizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The span covers every character of the current text. A later setText replaces it, so call
     * this after the text is final.
     */
    public final void addUnderline() {
        SpannableString content = new SpannableString(getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        setText(content);
    }
}
