/*
 * Builds messages such as "Invalid field 'imageBytes'. Reason: must not be null".
 */
package com.amazon.firecard.template.utils;

public final class ValidationException extends Exception {

    public ValidationException(String s, String s1) {
        super((new StringBuilder("Invalid field '")).append(s).append("'. Reason: ").append(s1).toString());
    }
}
