/*
 * Contract for views whose focus border follows a settable selection level.
 */
package com.amazon.tv.jarvisuilibrary.cards;

public interface IBorderedView
{

    void setSelectionLevel(float selectionLevel);
}
