package com.amazon.tv.leanback.widget;

/**
 * HeaderItem holds the name of a row header shown to the user.
 */
public final class HeaderItem
{
    /**
     * The render string name (i.e "Related Videos")
     */
    String mName;
}
