package com.amazon.fossettingsphotosaccessor.exceptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Runtime exception carrying the status code and message of a CloudDrive error.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public final class CloudDriveException extends RuntimeException {
    public int code;
    public String message;

    /**
     * The message is kept in its own field; the RuntimeException message passed to super stays
     * null.
     */
    public CloudDriveException(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
