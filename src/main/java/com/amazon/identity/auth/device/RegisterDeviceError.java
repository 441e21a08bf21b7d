/*
 * Holds a device-registration error type and its message. Both final fields are set once in the
 * constructor, which does not check for null.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.kcpsdk.auth.RegisterDeviceErrorType;

public final class RegisterDeviceError {
    public final RegisterDeviceErrorType errorType;
    public final String message;

    public RegisterDeviceError(RegisterDeviceErrorType errorType, String message) {
        super();
        this.errorType = errorType;
        this.message = message;
    }
}
