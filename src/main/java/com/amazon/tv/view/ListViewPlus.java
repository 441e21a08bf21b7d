package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewPlus extends ListView
{
    public ListViewPlus(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    // Over-scrolling is always turned off, whatever mode is requested
    @Override
    public void setOverScrollMode(final int overScrollMode) {
        // Two is OVER_SCROLL_NEVER; this also overrides the mode the base constructor sets.
        super.setOverScrollMode(2);
    }
}
