/*
 * Declares three no-argument methods returning nothing, parameterized by an identifier type.
 */
package com.amazon.tv.carousel;

public interface CoverItemProvider<IdentifierType> {
    void getImageUrl();

    void isCollage();

    void isStack();
}
