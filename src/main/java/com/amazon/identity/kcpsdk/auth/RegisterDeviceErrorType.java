/*
 * Thirteen constants name the failure kinds; with no fields or methods, callers can tell them
 * apart only by identity, name or ordinal, so renaming or reordering constants changes what any
 * stored name or ordinal maps to.
 */
package com.amazon.identity.kcpsdk.auth;

/**
 * Why a device registration (or another sign-in server request) failed.
 */
public enum RegisterDeviceErrorType {
    RegisterDeviceErrorTypeChallengeResponse,
    RegisterDeviceErrorTypeCustomerNotFound,
    RegisterDeviceErrorTypeDeviceAlreadyRegistered,
    RegisterDeviceErrorTypeDeviceNotRegisteredPanda,
    RegisterDeviceErrorTypeDuplicateDeviceName,
    RegisterDeviceErrorTypeInvalidDevice,
    RegisterDeviceErrorTypeInvalidDirectedId,
    RegisterDeviceErrorTypeInvalidTokenPanda,
    RegisterDeviceErrorTypeMethodNotAllowed,
    RegisterDeviceErrorTypeNotImplemented,
    RegisterDeviceErrorTypeProtocolError,
    RegisterDeviceErrorTypeUnauthorizedPanda,
    RegisterDeviceErrorTypeUnrecognizedPanda
}
