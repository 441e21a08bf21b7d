package com.amazon.firecard;

import java.io.Serializable;

/**
 * Contains utilities for card validation.
 */
public final class ValidationUtils {
	/**
	 * Validates that the given Serializable is not null.
	 *
	 * @param object - the object to validate
	 * @param name   - the name of the object being validated
	 */
	public static void checkNotNull(final Serializable object, final String name)
			throws CardValidationException {
		if (object == null) {
			throw new CardValidationException(name, "must not be null");
		}
	}
}
