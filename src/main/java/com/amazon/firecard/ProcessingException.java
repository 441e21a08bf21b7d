package com.amazon.firecard;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Thrown when JSON processing of a card fails.
 */
public final class ProcessingException extends Exception {
	/**
	 * Creates an exception wrapping the given cause.
	 *
	 * @param e - the underlying exception that caused this exception to be thrown
	 */
	public ProcessingException(final JsonProcessingException e) {
		super(e);
	}
}
