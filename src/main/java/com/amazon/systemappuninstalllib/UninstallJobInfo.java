/*
 * Pairs each job's scheduler ID with its JobService class; Lombok generates the constructor and
 * getters.
 */
package com.amazon.systemappuninstalllib;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum UninstallJobInfo {
    AUTO_UNINSTALL_JOB(2001, AutoUnsupportedAppsUninstallService.class);

    public final int jobID;
    public final Class jobServiceClass;
}
