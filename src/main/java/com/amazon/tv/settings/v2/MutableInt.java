/*
 * Its only field starts at 1, not the int default of 0.
 */
package com.amazon.tv.settings.v2;

/**
 * this utility class represents a mutable int value. useful when you need to pass an int by reference to a method.
 */
public final class MutableInt {
    public int mValue = 1;
}
