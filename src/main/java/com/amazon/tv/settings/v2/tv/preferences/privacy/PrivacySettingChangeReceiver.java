/*
 * Receives the cloud settings-changed broadcast and hands it to a one-time work request that runs
 * PrivacySettingChangeWorker. The receiver checks the action and extras and forwards the settings
 * JSON string as the worker's input. It then records a counter metric.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.util.Utils;

import java.util.Collections;

public class PrivacySettingChangeReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.safeTag("PrivacySettingChangeReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Any other action is logged and ignored. With the literal first, a null action fails this
        // check instead of throwing.
        if (!"com.amazon.dpcclient.settings.changed.cloud".equals(intent.getAction())) {
            SLog.e(TAG, "Unexpected action received. Action=" + intent.getAction());
            return;
        }

        // Missing extras and a missing settings string both return early, so neither work nor a
        // metric is recorded.
        final Bundle bundle = intent.getExtras();
        if (null == bundle) {
            SLog.e(TAG, "Extras is null. Not scheduling work.");
            return;
        }

        final String settingsJson = intent.getStringExtra("settings");
        if (null == settingsJson) {
            SLog.e(TAG, "Settings JSON is null. Not scheduling work.");
            return;
        }

        // The JSON goes in under settings_json, the key the worker has to read.
        final Data inputData = new Data.Builder().putString("settings_json", settingsJson).build();
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PrivacySettingChangeWorker.class)
                .setInputData(inputData)
                .build();
        WorkManagerImpl.getInstance(context).enqueue(request);
        SLog.i(TAG, "Privacy setting change work scheduled");

        // The counter is recorded only after enqueue has been called.
        MinervaMetricHelper.recordCounterMetrics(context, "5f68roj5", "ustr/2/02330400",
                "privacyCounter",
                Collections.singletonList(Pair.create("privacyKey",
                        "DPC_PRIVACY_WORK_ENQUEUED")));
    }
}
