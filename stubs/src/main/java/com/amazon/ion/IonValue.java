/*
 * Stand-in for the Ion data library (com.amazon.ion): any Ion value. toString() gives its Ion
 * text.
 */
package com.amazon.ion;

public interface IonValue {
    IonType getType();

    boolean isNullValue();

    /** The field name of a value inside a struct, else null. */
    String getFieldName();

    /** The annotations of the value, in order. */
    String[] getTypeAnnotations();
}
