/*
 * A checked exception that carries a Jackson processing failure as its cause.
 */
package com.amazon.firecard.template.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

public final class ProcessingException extends Exception {

    public ProcessingException(JsonProcessingException throwable) {
        super(throwable);
    }
}
