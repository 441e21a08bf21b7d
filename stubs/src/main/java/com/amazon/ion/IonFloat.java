/*
 * Stand-in for the Ion data library (com.amazon.ion): a 64-bit float value.
 */
package com.amazon.ion;

public interface IonFloat extends IonValue {
    float floatValue();

    double doubleValue();
}
