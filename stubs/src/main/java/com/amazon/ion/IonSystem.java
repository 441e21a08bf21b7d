/*
 * Stand-in for the Ion data library (com.amazon.ion): the entry point that hands out loaders.
 */
package com.amazon.ion;

public interface IonSystem {
    IonLoader getLoader();
}
