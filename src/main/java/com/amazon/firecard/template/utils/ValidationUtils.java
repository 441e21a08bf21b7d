/*
 * Field checks that report a bad value as a ValidationException naming the field.
 */
package com.amazon.firecard.template.utils;

public final class ValidationUtils {

    public ValidationUtils() {
    }

    public static void checkNotEmpty(String s, String s1)
        throws ValidationException
    {
        if (s == null)
            throw new ValidationException(s1, "must not be null");
        // Null is tested first so that isEmpty is never called on null. A string of only spaces
        // passes.
        if (s.isEmpty())
            throw new ValidationException(s1, "must not be empty");
    }
}
