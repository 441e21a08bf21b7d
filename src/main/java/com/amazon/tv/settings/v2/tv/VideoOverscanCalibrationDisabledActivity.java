/*
 * Shows a notice that overscan calibration is disabled. On the OK button or key code 4, it stores
 * overscan values and turns overscan off in global settings on a background executor. A
 * LauncherAudioManager plays the navigation sound; it is released in onPause and recreated in
 * onResume, so every use checks it for null.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.util.ThemeUtils;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.Utils;
import com.amazon.tv.view.FontableButton;
import com.amazon.tv.view.FontableTextView;

public class VideoOverscanCalibrationDisabledActivity extends Activity {
    public static final String TAG = Utils.safeTag("VideoOverscanCalibrationDisabledActivity");

    public LauncherAudioManager mAudioManager = null;

    public VideoOverscanCalibrationDisabledActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so it exists on first start; onResume then finds it
        // non-null and keeps this instance.
        this.mAudioManager = new LauncherAudioManager(this);
        super.onCreate(savedInstanceState);

        int vendorLayoutId = R.layout.video_calibration_disabled;
        // Picks the alternate layout when ThemeUtils calls for it; both layouts must define the
        // view ids looked up below.
        if (ThemeUtils.shouldSetBurtonTheme(this)){
            vendorLayoutId = R.layout.video_calibration_disabled_burton;
        }
        this.setContentView(vendorLayoutId);
        FontableTextView subText = this.findViewById(R.id.video_overscan_sub_text_3_part_2);
        // The support text comes from ResourceMgr and goes through String.format with no
        // arguments, so only format escapes in it are changed.
        subText.setText(String.format(ResourceMgr.getInstance(this.getApplicationContext()).getString("uri_support_website"), new Object[0]));
        FontableButton button = this.findViewById(R.id.video_overscan_button_okay);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                (new VideoOverscanCalibrationDisabledActivity.WriteOverScanValues()).executeOnExecutor(AsyncTaskManager.getExecutor(1, false), new Void[0]);
                // The write task runs on its executor independently, so setting the result and
                // finishing do not wait for it.
                VideoOverscanCalibrationDisabledActivity.this.setResult(-1);
                VideoOverscanCalibrationDisabledActivity.this.finish();
            }
        });
        button.requestFocus();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key code 4 writes the values and plays the backward sound; every key then goes on
        // to the default handling.
        if (keyCode == 4) {
            (new VideoOverscanCalibrationDisabledActivity.WriteOverScanValues()).executeOnExecutor(AsyncTaskManager.getExecutor(1, false), new Void[0]);
            if (this.mAudioManager != null) {
                this.mAudioManager.playNavigationSoundEffect(R.raw.e_menu_nav_backward_v6b);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        if (this.mAudioManager != null) {
            this.mAudioManager.cleanupAudioContext();
            this.mAudioManager = null;
        }

    }

    public void onResume() {
        super.onResume();
        if (this.mAudioManager == null) {
            this.mAudioManager = new LauncherAudioManager(this);
        }

    }

    /**
     * Non-static inner task, so it keeps a reference to the activity and uses its content resolver
     * even after finish.
     */
    public final class WriteOverScanValues extends AsyncTask<Void, Void, Void> {
        private WriteOverScanValues() {
        }

        protected Void doInBackground(Void... params) {
            // Stores what a no-argument OverscanValues serializes to, replacing any earlier stored
            // values, before overscan_enabled is set to 0.
            String value = (new OverscanValues()).toString();
            Settings.Global.putString(VideoOverscanCalibrationDisabledActivity.this.getContentResolver(), "overscan_values", value);
            Settings.Global.putInt(VideoOverscanCalibrationDisabledActivity.this.getContentResolver(), "overscan_enabled", 0);
            Log.i(VideoOverscanCalibrationDisabledActivity.TAG, "Finishing WriteOverScanValuesTask");
            return null;
        }
    }
}
