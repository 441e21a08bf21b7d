/*
 * Stand-in for the Ion data library (com.amazon.ion): the Ion value types.
 */
package com.amazon.ion;

public enum IonType {
    NULL, BOOL, INT, FLOAT, DECIMAL, TIMESTAMP, SYMBOL, STRING, CLOB, BLOB, LIST, SEXP, STRUCT, DATAGRAM
}
