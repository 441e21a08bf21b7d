/*
 * Signals that no more weblabs can be registered, with a fixed message stating the limit of 3000.
 */
package com.amazon.weblab.mobile;

public final class TooManyRegisteredWeblabsException extends IllegalStateException {
    public TooManyRegisteredWeblabsException() {
        super("Maximum number of weblabs has been reached at 3000." +
              " No aditional weblabs can be added");
    }
}
