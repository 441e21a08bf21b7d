/*
 * Stand-in for the Ion data library (com.amazon.ion): a bool value.
 */
package com.amazon.ion;

public interface IonBool extends IonValue {
    boolean booleanValue();
}
