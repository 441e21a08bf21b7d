/*
 * Shows a scanning dialog after storage is mounted and closes once package loading completes or
 * the storage is removed. onCreate registers a receiver for bad-removal and unmount broadcasts,
 * plus a broadcast aborter from Utils. onResume reads the current intent's action, which
 * onNewIntent may have replaced, and either shows the dialog or finishes. finish is overridden so
 * that every exit unregisters both receivers and dismisses the dialog.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;

public class AppScanActivity extends Activity {
    public static final int sInitGuard;
    public AlertDialog mDialog = null;
    public final RuntimeReceiver mReceiver = new RuntimeReceiver();
    /**
     * This flag guards both registrations so they are unregistered exactly once; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public boolean mIsReceiverRegistered = false;
    public BroadcastReceiver mBroadcastAborter;

    public final class RuntimeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.MEDIA_BAD_REMOVAL".equals(action) || "android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
                int i = AppScanActivity.sInitGuard;
                Log.i("AppScanActivity", "USB removed. Dismissed dialog");
            } else if ("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE".equals(action)) {
                int i = AppScanActivity.sInitGuard;
                Log.i("AppScanActivity", "Package Load Complete. Dismiss Dialog");
            }
            // Every broadcast delivered here ends the activity, whatever its action; the branches
            // only choose the log line.
            AppScanActivity.this.finish();
        }
    }

    static {
        sInitGuard = 0;
    }

    @Override
    public final void finish() {
        // The flag is cleared first, so a repeated call to finish skips unregistering.
        if (this.mIsReceiverRegistered) {
            this.mIsReceiverRegistered = false;
            unregisterReceiver(this.mReceiver);
            unregisterReceiver(this.mBroadcastAborter);
        }
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.mIsReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            // A filter without a data scheme does not match intents that carry data, and media
            // broadcasts carry a file URI, so this scheme lets them arrive.
            intentFilter.addDataScheme("file");
            registerReceiver(this.mReceiver, intentFilter);
            // The returned receiver is kept so that finish can unregister it.
            this.mBroadcastAborter = Utils.registerBroadcastAborter(this, "AppScanActivity");
            this.mIsReceiverRegistered = true;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with an action replaces the current one. onResume runs after onNewIntent
        // and acts on the newest action, so a load-complete intent arriving while the dialog is up
        // leads to finish.
        if (intent != null && intent.getAction() != null) {
            setIntent(intent);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String action = getIntent().getAction();
        if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            // A repeated mount intent keeps the dialog that is already on screen.
            if (this.mDialog != null) {
                Log.i("AppScanActivity", "Already displaying dialog!");
                return;
            }
            this.mDialog = Utils.createInfoDialog(this, getString(R.string.app_scan_dialog_title), getString(R.string.app_scan_dialog_text), false, true);
            this.mDialog.show();
            return;
        }
        // Any other action leaves the activity and its dialog as they are.
        if ("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE".equals(action)) {
            finish();
        }
    }
}
