/*
 * Stand-in for the Ion data library (com.amazon.ion): a symbol value.
 */
package com.amazon.ion;

public interface IonSymbol extends IonText {
}
