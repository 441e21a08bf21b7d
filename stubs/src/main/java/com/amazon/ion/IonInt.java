/*
 * Stand-in for the Ion data library (com.amazon.ion): an int value (any size).
 */
package com.amazon.ion;

import java.math.BigInteger;

public interface IonInt extends IonValue {
    int intValue();

    long longValue();

    BigInteger bigIntegerValue();
}
