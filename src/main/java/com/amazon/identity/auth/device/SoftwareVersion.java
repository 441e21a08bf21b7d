package com.amazon.identity.auth.device;

/**
 * A software version value sent with a sign-in request; valid when it is a non-negative number.
 */
public final class SoftwareVersion {
    public final String value;

    public SoftwareVersion(String value) {
        this.value = value;
    }

    public boolean isValid() {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            return Long.parseLong(value) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
