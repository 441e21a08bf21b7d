/*
 * Stand-in for the Ion data library (com.amazon.ion): the top-level values of an Ion document, in
 * order.
 */
package com.amazon.ion;

public interface IonDatagram extends IonSequence {
}
