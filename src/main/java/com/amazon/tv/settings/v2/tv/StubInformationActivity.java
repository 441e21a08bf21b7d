/*
 * Shows a non-cancelable dialog about an app named in the launch extras and records the user's
 * choice. The packageName extra is kept in mPackageName and reported as the appName dimension of
 * every counter metric: once when the dialog opens and once more for the chosen button. Confirming
 * first tries, on a background thread, to unblock updates for that package through
 * AppUninstallHelper when the remote Ui2PAppUninstallConfig lists it. It then always posts
 * navigation to the check-for-updates screen on the main thread and finishes. Cancel only records
 * and finishes.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.systemappuninstalllib.model.Ui2PAppUninstallConfig;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** This activity shows an informational dialog for Stub update apps. */
public class StubInformationActivity extends Activity {
    public static final String TAG = Utils.getSafeTag("StubInformationActivity");
    /**
     * Package whose updates may be unblocked; it stays empty when the intent has no extras, but
     * becomes null when extras exist without a packageName key.
     */
    public String mPackageName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = StubInformationActivity.this;

        Bundle bundle = getIntent().getExtras();
        // Used in the title and message; like mPackageName, it is null when extras exist but lack
        // the key.
        String appName = "";

        if (bundle != null) {
            appName = bundle.getString("appName");
            mPackageName = bundle.getString("packageName");
        }

        // Record the nudge
        MinervaMetricHelper.recordCounterMetrics(
                context,
                "wvdtkq44",
                "4b5f/2/02330400",
                "stubAppUpdateCounter",
                new ArrayList<Pair<String, String>>() {
                    {
                        // This initializer runs after the extras are read, so the opening metric
                        // carries the package from the intent.
                        add(Pair.create("stubAppUpdateType", "Info"));
                        add(Pair.create("appName", mPackageName));
                    }
                });

        AlertDialog.Builder responseDialogBuilder = new AlertDialog.Builder(StubInformationActivity.this);

        // Set the description and title depending on the arguments passed in
        responseDialogBuilder.setTitle(getString(R.string.stub_info_dialog_title, appName));
        responseDialogBuilder.setMessage(getString(R.string.stub_info_dialog_description, appName));
        responseDialogBuilder.setPositiveButton(
                getString(R.string.stub_info_dialog_positive_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "Taking user to check for updates");
                        // Copied to a local so the background task and its log lines use the value
                        // as it was at click time.
                        String packageName = mPackageName;
                        // Final step for every outcome of the confirm button: records the Ok
                        // response, opens the check-for-updates screen by action and finishes. It
                        // is always posted to the main looper because it starts an activity and
                        // finishes this one.
                        Runnable navigateToCheckForUpdates = () -> {

                            // Record the response
                            MinervaMetricHelper.recordCounterMetrics(
                                    context,
                                    "wvdtkq44",
                                    "4b5f/2/02330400",
                                    "stubAppUpdateCounter",
                                    new ArrayList<Pair<String, String>>() {
                                        {
                                            add(Pair.create("stubAppUpdateType", "Ok"));
                                            add(Pair.create("appName", mPackageName));
                                        }
                                    });

                            // Navigate to Check For Updates (our main purpose)
                            StubInformationActivity.this.startActivity(
                                    new Intent("com.amazon.device.settings.about.action.CHECK_FOR_UPDATES"));

                            // 'Finish' the current dialog
                            StubInformationActivity.this.finish();
                        };

                        // If we have a package to unblock, do so
                        if (packageName != null && context != null) {
                            // Any non-null package takes the unblock path; a package the config
                            // does not list only logs a failure, and navigation still follows.
                            Log.d(TAG, "unBlockUpdates: Processing package: " + packageName);

                            // A new single-thread executor per click keeps config loading and
                            // unblocking off the UI thread; the finally block shuts it down after
                            // posting navigation, so no idle thread is kept.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                try {
                                    // Initialize the helper class and config
                                    AppUninstallHelper uninstallHelper = new AppUninstallHelper(context);
                                    SettingsConfigProvider configProvider = new SettingsConfigProvider(context);
                                    // A failed cast here, or any other exception in this block,
                                    // lands in the catch below, so failures never skip navigation.
                                    Config config = configProvider.getConfig();
                                    Ui2PAppUninstallConfig uiConfig = config.getUi2PAppUninstallConfig();

                                    // Log and report FAILED if config is null
                                    if (uiConfig == null) {
                                        Log.e(TAG, "unBlockUpdates: Failed - Config is null for package: " + packageName);
                                    } else {
                                        // Check if the package is supported. Log and report FAILED if its not
                                        if (uninstallHelper.getUiUninstallSupportedApps(uiConfig).contains(packageName)) {
                                            // It is supported, let's unblock the updates
                                            uninstallHelper.unblockAppUpdates(packageName);

                                            // Log Success
                                            Log.i(TAG, "unBlockUpdates: Successfully unblocked updates for: "
                                                    + packageName);
                                        } else {
                                            // Only packages in the helper's supported list for
                                            // this config are unblocked; others are logged and
                                            // left unchanged.
                                            Log.e(TAG, "unBlockUpdates: Failed - Package not in supported apps "
                                                    + "list: " + packageName);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Exceptions are logged with the package and swallowed; the
                                    // finally block still posts navigation.
                                    Log.e(TAG, "unBlockUpdates: Exception while processing package: " + packageName, e);
                                } finally {
                                    // Make sure we navigate in the main/UI thread
                                    new Handler(Looper.getMainLooper()).post(navigateToCheckForUpdates);
                                    // Shutdown only stops new submissions, so the task already
                                    // running here completes normally.
                                    executor.shutdown();
                                }
                            });
                        } else {
                            // Reached only when packageName is null, since context is this
                            // activity; the user is still sent to the updates screen.
                            Log.w(TAG, "unBlockUpdates: Skipping - packageName or context is null");

                            // Just navigate since we have nothing to do - make sure we navigate in 
                            // the main/UI thread
                            new Handler(Looper.getMainLooper()).post(navigateToCheckForUpdates);
                        }
                    }
                });

        responseDialogBuilder.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Records the Cancel response and closes the activity without touching any
                    // app's updates.
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "Dismissing screen");
                        // Record the response
                        MinervaMetricHelper.recordCounterMetrics(
                                context,
                                "wvdtkq44",
                                "4b5f/2/02330400",
                                "stubAppUpdateCounter",
                                new ArrayList<Pair<String, String>>() {
                                    {
                                        add(Pair.create("stubAppUpdateType", "Cancel"));
                                        add(Pair.create("appName", mPackageName));
                                    }
                                });
                        StubInformationActivity.this.finish();
                    }
                });

        // With cancel off, back and outside touches cannot dismiss the dialog, so every exit goes
        // through one of the two buttons and is recorded.
        responseDialogBuilder.setCancelable(false); // Not cancelable

        // Create the response dialog
        AlertDialog responseDialog = responseDialogBuilder.create();

        // Show the dialog
        responseDialog.show();
    }
}
