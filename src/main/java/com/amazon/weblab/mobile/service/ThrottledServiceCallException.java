package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * The weblab service refused the call because the client calls too often (HTTP 429 or 503).
 */
public final class ThrottledServiceCallException extends MobileWeblabException {
    public ThrottledServiceCallException(final String message) {
        super(message);
    }
}
