/*
 * Stand-in for the Ion data library (com.amazon.ion): an exact decimal value.
 */
package com.amazon.ion;

import java.math.BigDecimal;

public interface IonDecimal extends IonValue {
    double doubleValue();

    BigDecimal bigDecimalValue();
}
