package com.amazon.identity.auth.device.api;

/**
 * How a device registers to an account.
 */
public enum RegistrationType {
    /** With the login and password in the registration bundle. */
    WITH_LOGIN_CREDENTIALS
}
