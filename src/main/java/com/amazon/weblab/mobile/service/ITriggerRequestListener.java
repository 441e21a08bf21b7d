package com.amazon.weblab.mobile.service;

/**
 * Told about the service calls the proxy makes; the client's service listener implements it.
 */
public interface ITriggerRequestListener {
}
