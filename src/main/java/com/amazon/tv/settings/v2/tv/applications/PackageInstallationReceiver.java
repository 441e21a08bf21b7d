package com.amazon.tv.settings.v2.tv.applications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

/**
 * Receives package added/removed broadcasts and passes the package name to its callback. Also
 * holds the listener told when a package installation step has completed; FactoryResetCompletion
 * implements it.
 */
public final class PackageInstallationReceiver extends BroadcastReceiver {
    private final Consumer<String> mPackageCallback;

    public PackageInstallationReceiver(final Consumer<String> packageCallback) {
        mPackageCallback = packageCallback;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getData() != null && intent.getData().getSchemeSpecificPart() != null) {
            mPackageCallback.accept(intent.getData().getSchemeSpecificPart());
        }
    }

    public interface PackageInstallationListener {
        void onCompleted();
    }
}
