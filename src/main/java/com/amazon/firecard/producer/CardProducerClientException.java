package com.amazon.firecard.producer;

/**
 * This exception is thrown when a producer error occurs.
 */
public final class CardProducerClientException extends Exception {
    /**
     * Constructor for a new exception.
     *
     * @param msg The message to output.
     * @param e The original exception.
     */
    public CardProducerClientException(final String msg, Exception e) {
        // Keeps the underlying exception as the cause so the original stack trace survives.
        super(msg, e);
    }
}
