/*
 * Stand-in for the Ion data library (com.amazon.ion): a struct: named fields in order (a name may
 * repeat).
 */
package com.amazon.ion;

public interface IonStruct extends IonContainer {
    /** A field of that name (the first one), or null. */
    IonValue get(String fieldName);

    boolean containsKey(Object fieldName);
}
