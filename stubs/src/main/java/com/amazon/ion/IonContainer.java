/*
 * Stand-in for the Ion data library (com.amazon.ion): a value holding other values.
 */
package com.amazon.ion;

public interface IonContainer extends IonValue, Iterable<IonValue> {
    int size();
}
