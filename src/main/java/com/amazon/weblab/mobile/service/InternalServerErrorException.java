package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * The weblab service answered with a server error (HTTP 5xx other than 503).
 */
public final class InternalServerErrorException extends MobileWeblabException {
    public InternalServerErrorException(final String message) {
        super(message);
    }
}
