// Stand-in for com.amazon.dcp.ota.UpdateCheckReason (the device's OTA client, absent here): why a check runs.
package com.amazon.dcp.ota;

public enum UpdateCheckReason {
    Scheduled,
    Unscheduled,
    UserInitiated
}
