/*
 * Stand-in for the Ion data library (com.amazon.ion): a list value.
 */
package com.amazon.ion;

public interface IonList extends IonSequence {
}
