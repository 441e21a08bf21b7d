/*
 * Lets the user shrink or grow the picture's overscan margins with two keys, and saves them in the
 * global settings keys overscan_values and overscan_enabled. Every change goes through
 * setOverscan, which hands the newest OverscanValues to one lazily started
 * WriteOverScanValuesThread, so settings writes run off the UI thread; the writer stores the
 * values and then sleeps until the next hand-off. The values present when the screen opens are
 * kept so that cancel and back can restore them, while accept re-submits what is stored and
 * records a metric. onStop ends the writer, and the next setOverscan starts a fresh one.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.util.ThemeUtils;
import com.amazon.tv.view.FontableButton;
import com.amazon.tv.view.FontableTextView;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class BuellerVideoOverscanActivity extends Activity {
    /**
     * Shared instance used by the reset button and passed by reference, so nothing may mutate it.
     */
    public static final OverscanValues DEFAULT_VALUES = new OverscanValues();
    private static final String TAG = "BuellerVideoOverscanActivity";
    /**
     * Snapshot taken at the end of onCreate that cancel and back write back; null until then.
     */
    public OverscanValues mPreviousUserScale = null;
    public View mRootView;
    public LauncherAudioManager mAudioManager = null;
    /**
     * Null while no writer exists; created by setOverscan and cleared in onStop.
     */
    public WriteOverScanValuesThread mWriteOverScanValuesThread;

    public final class WriteOverScanValuesThread extends Thread {
        /**
         * Set by onStop to end the loop; it is checked at the loop top and again under the lock
         * before each wait, so a stop arriving between the two is not slept through.
         */
        public final AtomicBoolean mFinishWritingOverScanValues = new AtomicBoolean(false);
        /**
         * Latest values to write, replaced by setOverscan and guarded by this thread object's
         * monitor.
         */
        public OverscanValues mValues;

        @Override
        public final void run() {
            super.run();
            Process.setThreadPriority(10);
            while (true) {
                if (this.mFinishWritingOverScanValues.get()) {
                    break;
                }
                OverscanValues values;
                // This locks on the thread itself, the same lock setOverscan and onStop use.
                synchronized (this) {
                    values = this.mValues;
                }
                // Null or out-of-range values, such as a key step past the limit, are logged and
                // skipped, so the settings keep their last written values.
                if (values == null || !values.validate()) {
                    Log.e(BuellerVideoOverscanActivity.TAG, "Invalid overscan values. Not setting overscan.");
                    // Wait for new values instead of spinning on the invalid ones
                    try {
                        synchronized (this) {
                            // Only wait if nothing new arrived since the read above; otherwise
                            // that notify has already fired, and waiting would ignore the newer
                            // values until yet another change.
                            if (this.mValues == values && !this.mFinishWritingOverScanValues.get()) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt here ends the thread.
                        break;
                    }
                } else {
                    try {
                        String overscan = values.toString();
                        Log.i(BuellerVideoOverscanActivity.TAG, "Setting overscan: " + overscan);
                        // overscan_enabled is 0 only when all four edges are exactly zero, and
                        // getOverscan then returns fresh defaults instead of parsing
                        // overscan_values.
                        int i = (values.mLeft == 0.0f && values.mTop == 0.0f && values.mRight == 0.0f && values.mBottom == 0.0f) ? 0 : 1;
                        Settings.Global.putString(BuellerVideoOverscanActivity.this.getContentResolver(), "overscan_values", overscan);
                        Settings.Global.putInt(BuellerVideoOverscanActivity.this.getContentResolver(), "overscan_enabled", i);
                        Log.i(BuellerVideoOverscanActivity.TAG, "Thread waiting");
                        synchronized (this) {
                            if (this.mValues == values && !this.mFinishWritingOverScanValues.get()) {
                                wait();
                            }
                        }
                        Log.i(BuellerVideoOverscanActivity.TAG, "Thread notified");
                    } catch (Exception e) {
                        Log.e(BuellerVideoOverscanActivity.TAG, "Exception setting overscan. Not setting overscan.", e);
                    }
                }
            }
            Log.i(BuellerVideoOverscanActivity.TAG, "Finishing WriteOverScanValuesTask");
        }
    }

    /**
     * Percentage of the mean edge, rounded up: edges 0.01, 0.02, 0.01, 0.02 give a mean of 0.015,
     * then 1.5, then a ceiling of 2. Any positive mean reports at least 1.
     */
    public static int getAverageOverscan(OverscanValues values) {
        float[] valArray = {values.mLeft, values.mTop, values.mRight, values.mBottom};
        float avg = 0.0f;
        int arrayLength = valArray.length;
        if (((float) arrayLength) > 0.0f) {
            float sum = 0.0f;
            for (int i = 0; i < arrayLength; i++) {
                sum += valArray[i];
            }
            avg = sum / ((float) arrayLength);
        }
        return (int) Math.ceil((double) (100.0f * avg));
    }

    /**
     * A zero or negative average shows the not-set text instead of the formatted percentage.
     */
    public static String getSummary(final Context context) {
        int avg = getAverageOverscan(getOverscan(context));
        String summary = context.getString(R.string.video_overscan_set_summary, new Object[]{Integer.valueOf(avg)});
        if (avg <= 0) {
            return context.getString(R.string.video_overscan_notset_summary);
        }
        return summary;
    }

    /**
     * Gives new default values when overscan_enabled is 0 or missing, or when reading or parsing
     * throws. If overscan_values is null or empty, the result of fromString is still returned,
     * after an error log.
     */
    public static OverscanValues getOverscan(final Context context) {
        OverscanValues values = null;
        try {
            if (Settings.Global.getInt(context.getContentResolver(), "overscan_enabled") == 0) {
                return new OverscanValues();
            }
            String val = Settings.Global.getString(context.getContentResolver(), "overscan_values");
            values = OverscanValues.fromString(val);
            if (val != null) {
                if (!val.isEmpty()) {
                    return values;
                }
            }
            Log.e(TAG, "Overscan settings not found.");
            return values;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Settings not found", e);
            values = new OverscanValues();
            return values;
        } catch (NumberFormatException ne) {
            Log.e(TAG, "Exception while reading overscan.", ne);
            values = new OverscanValues();
            return values;
        } catch (Exception e2) {
            Log.e(TAG, " Exception reading overscan. Unable to return overscan values.", e2);
            values = new OverscanValues();
            return values;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // These device types get the disabled-calibration screen instead. With the forward-result
        // flag, that screen's result goes to this activity's caller.
        if (DeviceInfo.DeviceType.TANK == deviceInfo.getDeviceType() || deviceInfo.isSmartTV()) {
            startActivity(new Intent(this, VideoOverscanCalibrationDisabledActivity.class).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
            return;
        }
        this.mAudioManager = new LauncherAudioManager(this);
        getWindow().addFlags(4096);
        setContentView(ThemeUtils.shouldSetBurtonTheme(this) ? R.layout.video_overscan_activity_burton : R.layout.video_overscan_activity);
        ((FontableTextView) findViewById(R.id.video_overscan_title)).setText(ProductNameFormatAdapter.format(getPackageManager(), getResources(), R.string.video_overscan_title, ProductNameFormatAdapter.Type.FULL, new Object[0]));
        this.mRootView = getWindow().getDecorView().findViewById(16908290);
        ((ImageView) findViewById(R.id.image_remote)).setImageResource(DeviceInfo.getInstance().getDeviceType().ordinal() != 1 ? R.drawable.overscan_calib_hurley : R.drawable.overscan_calib_inigo);
        ((FontableButton) findViewById(R.id.video_overscan_bt_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel restores the snapshot from onCreate before finishing.
                BuellerVideoOverscanActivity.this.setOverscan(BuellerVideoOverscanActivity.this.mPreviousUserScale);
                BuellerVideoOverscanActivity.this.setResult(0);
                Log.i(BuellerVideoOverscanActivity.TAG, "Overscan Canceled.");
                BuellerVideoOverscanActivity.this.finish();
            }
        });
        ((FontableButton) findViewById(R.id.video_overscan_bt_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Reset only writes the defaults and leaves the screen open, so the user can still
                // accept or cancel.
                BuellerVideoOverscanActivity.this.setOverscan(BuellerVideoOverscanActivity.DEFAULT_VALUES);
            }
        });
        ((FontableButton) findViewById(R.id.video_overscan_bt_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Accept re-reads the stored values, since every key step was written to the
                // settings, and resubmits them.
                OverscanValues values = BuellerVideoOverscanActivity.getOverscan(BuellerVideoOverscanActivity.this);
                BuellerVideoOverscanActivity.this.setOverscan(values);
                BuellerVideoOverscanActivity.this.setResult(-1);
                // The metric carries the same rounded-up average percentage that getSummary shows.
                MinervaMetricHelper.recordCounterMetrics(BuellerVideoOverscanActivity.this.getApplicationContext(), "wvdtkq44", "bcgc/2/02330400", "buellerChangeCounter", Collections.singletonList(Pair.create("overscanValue", String.valueOf(BuellerVideoOverscanActivity.getAverageOverscan(values)))));
                Log.i(BuellerVideoOverscanActivity.TAG, "Overscan Finished.");
                BuellerVideoOverscanActivity.this.finish();
            }
        });
        ((FontableButton) findViewById(R.id.video_overscan_bt_accept)).requestFocus();
        // Taken after the UI is built and before any key can change the settings.
        this.mPreviousUserScale = getOverscan(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        OverscanValues scaled;
        // Key 20 adds 0.00125 to all four edges and key 19 subtracts it, each step starting from
        // the stored values; eight presses of key 20 from zero give about 0.01 per edge.
        if (keyCode == 20 || keyCode == 19) {
            int sign = keyCode == 20 ? 1 : -1;
            scaled = getOverscan(this);
            float diff = 0.00125f * ((float) sign);
            scaled.mLeft += diff;
            scaled.mTop += diff;
            scaled.mRight += diff;
            scaled.mBottom += diff;
            // An invalid result plays the backward sound but is still submitted; the writer
            // rejects it, so the stored values stay at the last valid step.
            if (!scaled.validate()) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.playNavigationSoundEffect(R.raw.e_menu_nav_backward_v6b);
                }
            } else {
                this.mRootView.playSoundEffect(0);
            }
            setOverscan(scaled);
        } else {
            // Back restores the snapshot, then falls through to the default handling.
            if (keyCode == 4) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.playNavigationSoundEffect(R.raw.e_menu_nav_backward_v6b);
                }
                setOverscan(this.mPreviousUserScale);
            }
            return super.onKeyDown(keyCode, event);
        }
        // The stepping keys are consumed so the default handling never sees them.
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Up events of the stepping keys are consumed too, matching onKeyDown.
        if (keyCode == 20 || keyCode == 19) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.mAudioManager != null) {
            // Released on pause; nulling it makes the key handlers skip the audio manager's sounds
            // until onResume builds a new one.
            this.mAudioManager.cleanupAudioContext();
            this.mAudioManager = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.mAudioManager == null) {
            this.mAudioManager = new LauncherAudioManager(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.mWriteOverScanValuesThread != null) {
            // Flag and notify happen under the writer's monitor, the same lock run holds while
            // checking the flag before it waits, so the writer cannot miss the stop.
            synchronized (this.mWriteOverScanValuesThread) {
                this.mWriteOverScanValuesThread.mFinishWritingOverScanValues.set(true);
                this.mWriteOverScanValuesThread.notify();
                Log.i(TAG, "Thread being notified");
            }
            // Cleared because a finished Thread cannot be restarted; the next setOverscan creates
            // a new writer.
            this.mWriteOverScanValuesThread = null;
        }
    }

    public final void setOverscan(OverscanValues overscanValues) {
        if (this.mWriteOverScanValuesThread == null) {
            Log.i(TAG, "Creating new thread for writing values");
            this.mWriteOverScanValuesThread = new WriteOverScanValuesThread();
            synchronized (this.mWriteOverScanValuesThread) {
                // Values are set before start, so the first loop iteration sees them; this notify
                // has no waiter yet.
                this.mWriteOverScanValuesThread.mValues = overscanValues;
                this.mWriteOverScanValuesThread.notify();
            }
            this.mWriteOverScanValuesThread.start();
            return;
        }
        synchronized (this.mWriteOverScanValuesThread) {
            this.mWriteOverScanValuesThread.mValues = overscanValues;
            this.mWriteOverScanValuesThread.notify();
        }
        Log.i(TAG, "setting new overscan values on existing thread");
    }
}
