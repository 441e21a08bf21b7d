/*
 * Sets a JobInfo.Builder's important-while-foreground flag to true, nothing more.
 */
package com.amazon.tv.config;

import android.app.job.JobInfo;

public final class JobInfoApiCompat {
    public static void markImportantWhileForeground(final JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }
}
