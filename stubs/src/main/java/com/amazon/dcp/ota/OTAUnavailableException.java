// Stand-in for com.amazon.dcp.ota.OTAUnavailableException (device/platform library, absent here): only the members this app calls.
package com.amazon.dcp.ota;

public class OTAUnavailableException extends Exception {
}
