/*
 * Stand-in for the Ion data library (com.amazon.ion): a string value.
 */
package com.amazon.ion;

public interface IonString extends IonText {
}
