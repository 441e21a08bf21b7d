// Stand-in for com.amazon.dcp.ota.UpdateState (the device's OTA client, absent here): where an update or a
// manifest stands.
package com.amazon.dcp.ota;

public enum UpdateState {
    Pending,
    Downloading,
    DownloadPaused,
    Downloaded,
    Installing,
    InstallPendingReboot,
    Installed,
    Complete,
    Failed,
    Deduped,
    InsufficientSpaceForDownload,
    InsufficientSpaceForInstall,
    Unknown
}
