// Stand-in for com.amazon.dcp.ota.OTAInstallWaitReason (the device's OTA client, absent here): why updates
// can't be installed now, and how much that blocks.
package com.amazon.dcp.ota;

public enum OTAInstallWaitReason {
    InsufficientSpace(Severity.InstallBlocker),
    NoNetwork(Severity.InstallBlocker),
    UpdatesNotDownloaded(Severity.SilentInstallBlocker),
    OutsideMaintenanceWindow(Severity.SilentInstallBlocker);

    public enum Severity {
        /** Blocks only an install the device would do on its own. */
        SilentInstallBlocker,
        /** Blocks every install, the user's too. */
        InstallBlocker
    }

    private final Severity mSeverity;

    OTAInstallWaitReason(Severity severity) {
        mSeverity = severity;
    }

    public Severity getSeverity() {
        return mSeverity;
    }
}
