/*
 * Stand-in for the Ion data library (com.amazon.ion): a string or symbol value.
 */
package com.amazon.ion;

public interface IonText extends IonValue {
    /** The text, or null for an Ion null. */
    String stringValue();
}
