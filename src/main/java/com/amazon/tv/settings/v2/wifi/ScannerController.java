/*
 * Pauses Wi-Fi scanning while a configurator wizard is on screen and restores it afterwards.
 * onConfiguratorShown stops the app's Scanner and, before API 34, tells AmazonWifiManager to stop
 * platform scanning; onConfiguratorDismissed undoes both and restarts continuous scanning only if
 * it was pending when the wizard appeared. mContinuousScanningWasScheduled carries that state
 * between the two calls.
 */
package com.amazon.tv.settings.v2.wifi;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.tv.settings.v2.util.Utils;

public final class ScannerController extends Handler implements
        WifiConfigurator.IWifiConfiguratorListener {

    private static final String TAG = "ScannerController";
    public final Activity mClientActivity;
    public AmazonWifiManager mWifiManager;
    public Boolean mContinuousScanningWasScheduled;
    public final Scanner mScanner;
    public final int RENEW_DISALLOW_WIFI_MANAGER_SCANNING_INTERVAL_MS = 30000;
    public final int DISALLOW_WIFI_MANAGER_SCANNING_DURATION_SEC = 45;
    public final Runnable mDissalowWifiScanningIfWizardVisible = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            Log.i(ScannerController.TAG,
                    "ScannerController disallowing WifiManager scanning for another "
                            + DISALLOW_WIFI_MANAGER_SCANNING_DURATION_SEC + " seconds");
            disallowWifiManagerScanning();
        }
    };

    public ScannerController(WifiManager wifiManager, Scanner scanner, Activity activity) {
        if (wifiManager == null) {
            throw new IllegalArgumentException("wifiManager must not be null");
        }
        if (activity == null) {
            throw new IllegalArgumentException("clientActivity must not be null");
        }
        if (!Utils.isBuildVersion34orLater()) {
            // Before API 34 the passed manager must be an AmazonWifiManager or the cast throws;
            // from 34 on mWifiManager stays null and every use sits behind the same version check.
            this.mWifiManager = (AmazonWifiManager) wifiManager;
        }
        this.mScanner = scanner;
        this.mClientActivity = activity;
    }

    /**
     * The 45 second block is renewed every 30 seconds by the runnable calling back here, so it
     * does not lapse while the wizard is open; onConfiguratorDismissed removes the pending
     * renewal.
     */
    /** Lets the platform scan again and drops a pending renewal of the wizard's scan block (before API 34). */
    public final void allowWifiManagerScanning() {
        if (Utils.isBuildVersion34orLater()) {
            return;
        }
        removeCallbacks(this.mDissalowWifiScanningIfWizardVisible);
        Log.i("ScannerController", "allowWifiManagerScanning() calling WifiManager.stopReconnectAndScan(false, 0)");
        this.mWifiManager.stopReconnectAndScan(false, 0);
    }

    public final void disallowWifiManagerScanning() {
        if (Utils.isBuildVersion34orLater()) {
            return;
        }
        Log.i(TAG, "disallowWifiManagerScanning() calling WifiManager.stopReconnectAndScan(true, "
                + this.DISALLOW_WIFI_MANAGER_SCANNING_DURATION_SEC + ")");
        this.mWifiManager.stopReconnectAndScan(true, this.DISALLOW_WIFI_MANAGER_SCANNING_DURATION_SEC);
        postDelayed(this.mDissalowWifiScanningIfWizardVisible,
                this.RENEW_DISALLOW_WIFI_MANAGER_SCANNING_INTERVAL_MS);
    }

    @Override
    public final void onConfiguratorDismissed() {
        if (!Utils.isBuildVersion34orLater()) {
            removeCallbacks(this.mDissalowWifiScanningIfWizardVisible);
            Log.i(TAG, "allowWifiManagerScanning() calling WifiManager.stopReconnectAndScan(false, 0)");
            this.mWifiManager.stopReconnectAndScan(false, 0);
        }
        if (!this.mClientActivity.isFinishing()) {
            Boolean wasScheduled = this.mContinuousScanningWasScheduled;
            if (wasScheduled != null && wasScheduled.booleanValue()) {
                this.mScanner.startContinuousScan();
            }
        }
        this.mContinuousScanningWasScheduled = null;
    }

    @Override
    public final void onConfiguratorShown() {
        if (this.mClientActivity.isFinishing()) {
            return;
        }
        // Recorded only on the first show, so a second show after stopScan cannot overwrite true
        // with false; dismissal resets it to null.
        if (this.mContinuousScanningWasScheduled == null) {
            this.mContinuousScanningWasScheduled = Boolean.valueOf(this.mScanner
                    .hasMessages(0));
        }
        this.mScanner.stopScan();
        disallowWifiManagerScanning();
    }
}
