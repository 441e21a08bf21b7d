/*
 * Stand-in for the Ion data library (com.amazon.ion): a timestamp value.
 */
package com.amazon.ion;

import java.util.Date;

public interface IonTimestamp extends IonValue {
    Date dateValue();
}
