/*
 * Shows the Freeview Play terms-of-use dialog as the whole content of an Activity. "Turn on"
 * writes fvp_tou_accepted_state = 1 through a SecureSettingsHelper backed by a single-thread
 * executor, records a selection metric, and finishes the activity when the write reports back.
 * "Learn more" opens the terms page through a shared intent while the dialog stays up. Any
 * dismissal clears mDialog and finishes the activity. onDestroy shuts the executor down.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FreeViewPlayTouActivity extends Activity {
    /**
     * Static, so every instance shares one intent, and each Learn more click overwrites its
     * extras.
     */
    public static final Intent LEARN_MORE_INTENT = new Intent("com.amazon.device.settings.action.LEARN_MORE");
    public static final String TAG = Utils.getSafeTag("FreeViewPlayTouActivity");
    public Context mContext;
    public AlertDialog mDialog;
    public SecureSettingsHelper mSecureSettingsHelper;
    public ExecutorService mSingleThreadExecutor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog already held means setup already ran, so this returns before making a second
        // executor or helper.
        if (this.mDialog != null) {
            Log.e(TAG, "Already displaying dialog!");
            return;
        }
        this.mContext = getApplicationContext();
        // A pool of one thread runs secure-setting writes one at a time, in submission order.
        this.mSingleThreadExecutor = Executors.newFixedThreadPool(1);
        this.mSecureSettingsHelper = new SecureSettingsHelper(this.mContext.getApplicationContext(), this.mSingleThreadExecutor);
        // Built with the activity, not the application context, because an AlertDialog needs a
        // window context. Cancel has a null listener, so it only dismisses.
        this.mDialog = new AlertDialog.Builder(this).setTitle(R.string.freeview_play_hd_setting_alert_title).setPositiveButton(R.string.freeview_play_hd_setting_alert_turn_on, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                final FreeViewPlayTouActivity activity = FreeViewPlayTouActivity.this;
                SecureSettingsHelper.ISecureSettingsValueUpdateCallback iSecureSettingsValueUpdateCallback = new SecureSettingsHelper.ISecureSettingsValueUpdateCallback() {
                    @Override
                    public final void onSecureSettingUpdated(String key) {
                        SLog.i(FreeViewPlayTouActivity.TAG, "Accepted Freeview Play Terms of use");
                        // Finishing here is one of two exits: the button click also dismisses the
                        // dialog, whose listener finishes too.
                        activity.finish();
                    }
                };
                SecureSettingsHelper secureSettingsHelper = activity.mSecureSettingsHelper;
                secureSettingsHelper.putIntAsync("fvp_tou_accepted_state", 1, iSecureSettingsValueUpdateCallback);
                // The metric is recorded as soon as the write is queued, not when it completes,
                // always as FALSE to TRUE.
                List<Pair<String, String>> freeViewPlayMetricPairs = new ArrayList<>();
                freeViewPlayMetricPairs.add(Pair.create("prefSelectionType", "freeview_play_hd_key"));
                freeViewPlayMetricPairs.add(Pair.create("newValue", "TRUE"));
                freeViewPlayMetricPairs.add(Pair.create("oldValue", "FALSE"));
                MinervaMetricHelper.recordCounterMetrics(activity.getApplicationContext(), "5f68roj5", "hc70/2/02330400", "prefSelectionCounter", freeViewPlayMetricPairs);
            }
        }).setNeutralButton(R.string.freeview_play_hd_setting_alert_learn_more, (DialogInterface.OnClickListener) null).setNegativeButton(R.string.freeview_play_hd_setting_alert_cancel, (DialogInterface.OnClickListener) null).setView(R.layout.layout_scrollable_alert_dialog).create();
        this.mDialog.show();
        // Done after show(), since the buttons and message view exist only then. -3 is
        // DialogInterface.BUTTON_NEUTRAL, so focus starts on "Learn more".
        this.mDialog.getButton(-3).requestFocus(33);
        // R.id.message lives in the custom layout set through setView, not in the stock dialog
        // message.
        TextView popupMessage = (TextView) this.mDialog.findViewById(R.id.message);
        // 4 is View.TEXT_ALIGNMENT_CENTER.
        popupMessage.setTextAlignment(4);
        popupMessage.setText(R.string.freeview_play_hd_setting_alert_desc);
        // Lets long terms text scroll inside the message view.
        popupMessage.setMovementMethod(new ScrollingMovementMethod());
        // The neutral button opens the terms page without dismissing the dialog
        this.mDialog.getButton(-3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Extras are put on the shared static intent just before each launch, replacing
                // earlier values.
                FreeViewPlayTouActivity.LEARN_MORE_INTENT.putExtra("RESOURCE_TITLE", FreeViewPlayTouActivity.this.mContext.getString(R.string.freeview_play_hd_title));
                FreeViewPlayTouActivity.LEARN_MORE_INTENT.putExtra("RESOURCE_URL", "freeview_play_tou_url");
                FreeViewPlayTouActivity.this.startActivity(FreeViewPlayTouActivity.LEARN_MORE_INTENT);
            }
        });
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // Cleared before finishing, so the guard in onCreate sees no dialog.
                FreeViewPlayTouActivity.this.mDialog = null;
                FreeViewPlayTouActivity.this.finish();
            }
        });
    }

    @Override
    public final void onDestroy() {
        // shutdown() accepts no new tasks but lets a queued acceptance write run to completion.
        this.mSingleThreadExecutor.shutdown();
        super.onDestroy();
    }
}
