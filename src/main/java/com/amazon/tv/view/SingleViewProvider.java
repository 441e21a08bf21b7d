/*
 * Declares no methods; setExpandedContentViewProvider in MiniDescriptionTextView takes one.
 */
package com.amazon.tv.view;

public interface SingleViewProvider {
}
