// Stand-in for com.amazon.dcp.ota.UpdateType (the device's OTA client, absent here): what an update replaces.
package com.amazon.dcp.ota;

public enum UpdateType {
    OS,
    App
}
