package com.amazon.identity.mobi.common.javascript;

/**
 * Settles one JavaScript bridge call: with a result, or with an error and its message.
 */
public interface Promise {
    void setResult(String result);

    void setResultWithError(String error, String errorMessage);
}
