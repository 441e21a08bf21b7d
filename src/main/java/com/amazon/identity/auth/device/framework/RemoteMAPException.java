/*
 * Checked exception that carries either a message string or another exception as its cause.
 */
package com.amazon.identity.auth.device.framework;

public final class RemoteMAPException extends Exception {
    public RemoteMAPException(String str) {
        super(str);
    }

    public RemoteMAPException(Exception exc) {
        super(exc);
    }
}
