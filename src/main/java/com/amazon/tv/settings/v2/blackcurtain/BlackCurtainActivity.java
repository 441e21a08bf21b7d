/*
 * Runs a one-time confirmation prompt for unblocking adult content, driven by the secure setting
 * auto_reblock_adult_content. When that setting is 0 it shows a dialog. Accepting reports status 1
 * to the Amazon profile manager and leaves the settings alone. Declining, or stopping the activity
 * before answering, writes block_adult_content and auto_reblock_adult_content back to 1, turns the
 * black curtain off and reports status 2. Any other setting value blocks adult content at once and
 * finishes without a dialog. mHasUserConfirmed is shared by the dialog buttons and onStop, so the
 * restore in onStop runs only when neither button was pressed.
 */
package com.amazon.tv.settings.v2.blackcurtain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.util.Utils;

public class BlackCurtainActivity extends Activity {

    public AlertDialog mDialog;
    public AmazonProfileManager mAmazonProfileManager;
    public boolean mHasUserConfirmed;
    public BroadcastReceiver mBroadcastAborter;

    public static final String TAG = Utils.getSafeTag(BlackCurtainActivity.class.getSimpleName());

    /**
     * Forwards a status code to the profile manager: 1 is sent after the user accepts, and 2 after
     * any path that re-blocks. Does nothing when onCreate obtained no profile manager.
     */
    public final void notifyBlackCurtainStatus(final int status) {
        if (mAmazonProfileManager != null) {
            Log.i(TAG, "Notifying BlackCurtain status to APS; status = " + status);
            mAmazonProfileManager.setStatus(status);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Looked up once per creation; the result may be null, so every later use is guarded.
        mAmazonProfileManager =
                ((ProfileManager)ProfileManagerFactory.getInstance().getProfileManager())
                        .getAmazonProfileManager();
        // Defaults to -1 when the setting has never been written.
        final int reBlockConfig =
                Settings.Secure.getInt(getContentResolver(),
                        "auto_reblock_adult_content", -1);
        // Only the value 0 leads to the dialog; for example an unset setting (-1) or a value of 1
        // both take the immediate re-block branch below.
        final boolean autoReBlock = reBlockConfig == 0 ? true : false;
        if (autoReBlock) {
            // The returned receiver is kept so onStop can unregister it; onResume registers again
            // only when this field is null.
            mBroadcastAborter = com.amazon.tv.settings.v2.Utils.registerBroadcastAborter(this, TAG);
            Log.i(TAG, "showing BlackCurtain dialog");

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(BlackCurtainActivity.this);
            if (mDialog != null) {
                Log.e(TAG, "Already displaying dialog!");
            } else {
                final String warning = getString(R.string.black_curtain_warning);
                final String question = getString(R.string.black_curtain_question);
                final String yes = getString(R.string.label_yes);
                final String no = getString(R.string.label_no);
                mDialog =
                        builder
                                .setTitle(warning)
                                .setMessage(question)
                                .setPositiveButton(
                                        yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,int which) {
                                                // Marks the prompt as answered so onStop does not
                                                // undo anything when the activity stops after
                                                // finish.
                                                mHasUserConfirmed = true;
                                                Log.i(TAG, "user accepts age");
                                                notifyBlackCurtainStatus(1);
                                                // finish runs before the dialog's automatic
                                                // dismissal on a button press, so the dismiss
                                                // listener sees isFinishing and returns early.
                                                finish();
                                            }
                                        })
                                .setNegativeButton(
                                        no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,int which) {
                                                // Set first so onStop does not repeat the restore
                                                // for an explicit decline.
                                                mHasUserConfirmed = true;
                                                Log.i(TAG, "user declines age");
                                                Log.i(TAG, "restoring default adult content settings");
                                                // Writes both settings back to 1, so the next launch
                                                // takes the immediate re-block branch instead of
                                                // prompting.
                                                Settings.Secure.putInt(getContentResolver(),
                                                        "block_adult_content", 1);
                                                Settings.Secure.putInt(getContentResolver(),
                                                        "auto_reblock_adult_content", 1);
                                                if (mAmazonProfileManager != null) {
                                                    mAmazonProfileManager.setBlackCurtain(false);
                                                    Log.i(TAG, "BlackCurtain disabled");
                                                }
                                                // This handler does not call finish; the activity
                                                // ends through the dismiss listener once the dialog
                                                // closes after the button press.
                                                notifyBlackCurtainStatus(2);
                                            }
                                        })
                                .setOnKeyListener(
                                        new android.content.DialogInterface.OnKeyListener(){
                                            public boolean onKey(
                                                    DialogInterface dialog, int keyCode, KeyEvent event) {
                                                // Consumes the Back key on both press and release,
                                                // so Back cannot cancel the dialog and the user must
                                                // pick a button or leave the activity.
                                                boolean handled = false;
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    handled = true;
                                                }
                                                return handled;
                                            }
                                        })
                                .setOnDismissListener(
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Avoids a second finish when the accept button
                                                // already finished the activity. When onStop cancels
                                                // the dialog while the activity is only being
                                                // hidden, this path finishes it.
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                BlackCurtainActivity.this.finish();
                                                dialog.cancel();
                                            }
                                        })
                                .create();

                // Hide the launcher's left navigation overlay
                Log.i("Navigator", "hide");
                // Sent as an explicit service intent carrying a HIDE navigator action extra,
                // before the dialog is shown.
                Intent intent = new Intent("com.amazon.tv.navigator.ACTION");
                intent.setComponent(new ComponentName("com.amazon.tv.launcher",
                        "com.amazon.tv.launcher.ui.service.LeftNavOverlayService"));
                intent.putExtra("com.amazon.device.navigator.extras.NAVIGATOR_ACTION", "HIDE");
                startService(intent);

                mDialog.show();
                // Initial focus goes to the negative button, so pressing select without moving
                // focus takes the decline path.
                mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            }

        } else {
            // finish inside onCreate skips the rest of the lifecycle up to onDestroy, so onStop's
            // restore and receiver cleanup do not run on this path. The auto_reblock setting is
            // left unchanged here.
            Log.i(TAG, "Auto reblock adult content is ON - Blocking Adult Content");
            Settings.Secure.putInt(getContentResolver(), "block_adult_content", 1);
            if (mAmazonProfileManager != null) {
                mAmazonProfileManager.setBlackCurtain(false);
                Log.i(TAG, "BlackCurtain disabled");
            }
            notifyBlackCurtainStatus(2);
            finish();
        }
    }

    @Override
    public final void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public final void onResume() {
        Log.i(TAG, "onResume");
        // onStop clears the receiver, so returning to the activity registers a fresh one; the null
        // check avoids a second registration right after onCreate.
        if (mBroadcastAborter == null) {
            mBroadcastAborter = com.amazon.tv.settings.v2.Utils.registerBroadcastAborter(this, TAG);
        }
        super.onResume();
    }

    @Override
    public final void onStop() {
        Log.i(TAG, "onStop");
        // Reached when the activity stops before either button was pressed, for example when
        // another app covers it; applies the same restore as the decline button.
        if (!mHasUserConfirmed) {
            Log.i(TAG, "restoring default adult content settings");
            Settings.Secure.putInt(getContentResolver(), "block_adult_content", 1);
            Settings.Secure.putInt(getContentResolver(), "auto_reblock_adult_content",
                    1);
            if (mAmazonProfileManager != null) {
                mAmazonProfileManager.setBlackCurtain(false);
                Log.i(TAG, "BlackCurtain disabled");
            }
            notifyBlackCurtainStatus(2);
        }

        // Unregistered and cleared here so a later onResume can register again.
        if (mBroadcastAborter != null) {
            unregisterReceiver(mBroadcastAborter);
            mBroadcastAborter = null;
        }
        // Cancelling fires the dismiss listener, which finishes the activity if it is not already
        // finishing, so stopping with an open dialog also ends the activity.
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        super.onStop();
    }

}
