/*
 * Stand-in for the Ion data library (com.amazon.ion): an ordered container (list, s-expression,
 * datagram).
 */
package com.amazon.ion;

import java.util.List;

public interface IonSequence extends IonContainer, List<IonValue> {
    @Override
    int size();
}
