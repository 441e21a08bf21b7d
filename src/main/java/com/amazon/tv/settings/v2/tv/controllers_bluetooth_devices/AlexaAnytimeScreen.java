/*
 * Shows a wizard step that asks the user to turn on the setting stored at URI_ALEXA_ANYTIME,
 * unless a query has already found it on. showScreen builds the dialog once, then polls on the
 * main looper every 10 ms until AlexaAnytimeQueryHandler sets mIsQueryCompleted; it then either
 * shows the dialog or moves straight to the next wizard screen. Enable writes enabled and
 * available as 1 through an async update and advances the wizard, while Cancel or backing out of
 * the dialog cancels the wizard. The wizard passed in must be a FindMyOOBEActivity, since every
 * transition casts to it.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

public final class AlexaAnytimeScreen implements WizardScreen {
    public final String TAG = Utils.getSafeTag("AlexaAnytimeScreen");
    public static final Uri URI_ALEXA_ANYTIME = Uri.parse("content://com.amazon.vizzini/settings/alexa/alexa_anytime");
    public final Context mContext;
    /**
     * Set by AlexaAnytimeQueryHandler when a row reports both available and enabled; true makes
     * showScreen skip the dialog.
     */
    public boolean mAlexaAnytime = false;
    /**
     * Non-null once showScreen has run, after which later showScreen calls only log.
     */
    public AlertDialog mAlexaAnytimeDialog = null;
    /**
     * Written by AlexaAnytimeQueryHandler after the query ends, including when no cursor came
     * back; until then the poll in showScreen keeps rescheduling.
     */
    public boolean mIsQueryCompleted = false;
    public final Wizard mWizard;

    public AlexaAnytimeScreen(Wizard wizard, Context context) {
        this.mWizard = wizard;
        this.mContext = context;
        Log.i(this.TAG, "Find My feature alexa anytime screen ");
    }

    @Override
    public final boolean shouldShowScreen() {
        // Returns true only on devices that DeviceInfo reports as smart TVs.
        return DeviceInfo.getInstance().isSmartTV();
    }

    @Override
    public final void showScreen() {
        if (this.mAlexaAnytimeDialog == null) {
            this.mAlexaAnytimeDialog = new AlertDialog.Builder(this.mContext).setTitle(R.string.grinnell_alexa_anytime_screen_title).setMessage(R.string.grinnell_alexa_anytime_screen_message).setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The update is asynchronous, so the wizard advances without waiting for the
                    // write to finish.
                    AlexaAnytimeScreen.this.setAlexaAnytimeEnabled();
                    AlexaAnytimeScreen.this.mAlexaAnytimeDialog.dismiss();
                    Log.i(AlexaAnytimeScreen.this.TAG, "Find my feature pop-up next screen started");
                    ((FindMyOOBEActivity) AlexaAnytimeScreen.this.mWizard).goToNextScreen();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    AlexaAnytimeScreen.this.mAlexaAnytimeDialog.dismiss();
                    ((FindMyOOBEActivity) AlexaAnytimeScreen.this.mWizard).cancelWizard();
                }
            }).create();
            this.mAlexaAnytimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ((FindMyOOBEActivity) AlexaAnytimeScreen.this.mWizard).cancelWizard();
                }
            });
            final Handler handler = new Handler(Looper.getMainLooper());
            // Poll until the Alexa Anytime query has finished, then decide whether to show the dialog
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AlexaAnytimeScreen.this.mIsQueryCompleted) {
                        // Re-posts this same runnable with no retry limit, so polling continues
                        // until the flag is set.
                        handler.postDelayed(this, 10);
                    } else if (!AlexaAnytimeScreen.this.mAlexaAnytime) {
                        Log.i(AlexaAnytimeScreen.this.TAG, "Find my feature pop-up alexa anytime screen shown");
                        AlexaAnytimeScreen.this.mAlexaAnytimeDialog.show();
                    } else {
                        ((FindMyOOBEActivity) AlexaAnytimeScreen.this.mWizard).goToNextScreen();
                    }
                }
            }, 10);
            return;
        }
        Log.i(this.TAG, "Find my oobe alexa anytime alert dialog is already displaying !");
    }

    private void setAlexaAnytimeEnabled() {
        AsyncQueryHandler updateHandler = new AsyncQueryHandler(this.mContext.getContentResolver()) {
            @Override
            public void onUpdateComplete(int token, Object cookie, int result) {
                super.onUpdateComplete(token, cookie, result);
                Log.i(AlexaAnytimeScreen.this.TAG, "Enabling Alexa Anytime !");
            }
        };
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", (Integer) 1);
        contentValues.put("available", (Integer) 1);
        // Token -1 and the null cookie are not read by onUpdateComplete, which only logs.
        updateHandler.startUpdate(-1, null, URI_ALEXA_ANYTIME, contentValues, null, null);
    }
}
