// Stand-in for com.amazon.dcp.ota.OTAUnavailableException (the device's OTA client, absent here): the OTA
// service can't be reached (or the controller was closed).
package com.amazon.dcp.ota;

public class OTAUnavailableException extends Exception {
    public OTAUnavailableException(String message) {
        super(message);
    }
}
