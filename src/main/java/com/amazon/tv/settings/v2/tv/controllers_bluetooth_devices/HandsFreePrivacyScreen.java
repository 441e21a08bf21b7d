/*
 * Shows the first hands-free wizard screen as a full-screen dialog. Continue moves
 * FindMyOOBEActivity on to the next screen, and cancel ends the wizard. The handlers cast the
 * wizard to FindMyOOBEActivity, so this screen only works with that activity.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.util.ThemeUtils;

public final class HandsFreePrivacyScreen implements WizardScreen {
    public static final String TAG = Utils.getSafeTag("HandsFreePrivacyScreen");
    
    public final Wizard mWizard;
    public final Context mContext;
    /**
     * This class never clears it once it is created, so a second showScreen call on the same
     * instance does nothing.
     */
    public AlertDialog mHandsFreePrivacyDialog = null;

    public HandsFreePrivacyScreen(Wizard wizard, Context context) {
        mWizard = wizard;
        mContext = context;
    }

    @Override
    public boolean shouldShowScreen() {
        // Always true, so goToNextScreen never skips this screen.
        return true;
    }

    @Override
    public void showScreen() {
        if (mHandsFreePrivacyDialog != null) {
            Log.i(TAG, "Hands-free privacy screen dialog is already displaying!");
            return;
        }
        // Picks the Burton layout when ThemeUtils says that theme applies; either layout must
        // contain handsfree_privacy_screen_button, or setting the click listener throws.
        final int layoutRes = ThemeUtils.shouldSetBurtonTheme(mContext) ?
                R.layout.handsfree_privacy_screen_layout_burton :
                R.layout.handsfree_privacy_screen_layout;
        View handsFreePrivacyScreenLayout =
                LayoutInflater.from(mContext).inflate(layoutRes, null, false);
        Button button =
                (Button) handsFreePrivacyScreenLayout.findViewById(R.id.handsfree_privacy_screen_button);
        mHandsFreePrivacyDialog =
                new AlertDialog.Builder(
                                mContext,
                                android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                        .setView(handsFreePrivacyScreenLayout)
                        .create();

        // The next screen is shown before this dialog is dismissed, so it stays behind it until
        // then and leaves no window when the wizard finishes.
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "Hands-free privacy screen continue pressed, going to next screen");
                        ((FindMyOOBEActivity) mWizard).goToNextScreen();
                        mHandsFreePrivacyDialog.dismiss();
                    }
                });

        // Cancelling the dialog, as with the back key, finishes the wizard without showing the
        // remaining screen.
        mHandsFreePrivacyDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((FindMyOOBEActivity) mWizard).cancelWizard();
                    }
                });

        Log.i(TAG, "Hands-free privacy screen shown");
        mHandsFreePrivacyDialog.show();
    }
}
