/*
 * Stand-in for the Ion data library (com.amazon.ion): builds the standard IonSystem (Ion text
 * only).
 */
package com.amazon.ion.system;

import com.amazon.ion.IonSystem;
import com.amazon.ion.impl.IonTextSystem;

public class IonSystemBuilder {
    private IonSystemBuilder() {
    }

    public static IonSystemBuilder standard() {
        return new IonSystemBuilder();
    }

    public IonSystem build() {
        return new IonTextSystem();
    }
}
