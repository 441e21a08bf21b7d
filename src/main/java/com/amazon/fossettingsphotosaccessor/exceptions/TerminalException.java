/*
 * Checked exception for HTTP request failures, built either with a fixed default message or
 * wrapping a cause.
 */
package com.amazon.fossettingsphotosaccessor.exceptions;

public final class TerminalException extends Exception {
    public TerminalException() {
        super("Unknown error happens when execute HTTP request.");
    }

    public TerminalException(Exception e) {
        super(e);
    }
}
