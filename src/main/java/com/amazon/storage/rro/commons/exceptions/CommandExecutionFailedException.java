package com.amazon.storage.rro.commons.exceptions;

/**
 * Custom exception thrown when a command fails to execute successfully.
 */
public final class CommandExecutionFailedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the cause overload keeps the underlying failure.
     */
    public CommandExecutionFailedException(String message) {
        super(message);
    }

    public CommandExecutionFailedException(String message, Exception cause) {
        super(message, cause);
    }
}
