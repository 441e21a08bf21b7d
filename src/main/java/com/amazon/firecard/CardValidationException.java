/*
 * Checked exception for a card that fails validation, carrying either a fixed card-id message or a
 * field-and-reason message.
 */
package com.amazon.firecard;

public final class CardValidationException extends Exception {
    public CardValidationException() {
        super("Invalid Card ID. ID must not contain ':' or '/'");
    }

    public CardValidationException(String field, String reason) {
        super("Invalid field '" + field + "'. Reason: " + reason);
    }
}
