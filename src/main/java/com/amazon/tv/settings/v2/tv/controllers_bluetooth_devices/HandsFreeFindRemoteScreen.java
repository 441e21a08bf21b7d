/*
 * Shows the second and last hands-free wizard screen as a full-screen dialog. Continue advances
 * FindMyOOBEActivity, which then has no screens left and finishes, and cancel ends the wizard. The
 * handlers cast the wizard to FindMyOOBEActivity, so this screen only works with that activity.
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

public final class HandsFreeFindRemoteScreen implements WizardScreen {
    public static final String TAG = Utils.getSafeTag("HandsFreeFindRemoteScreen");

    public final Wizard mWizard;
    public final Context mContext;
    /**
     * This class never clears it once it is created, so it stops showScreen from building a second
     * dialog on the same instance.
     */
    public AlertDialog mHandsFreeFindRemoteDialog = null;

    public HandsFreeFindRemoteScreen(Wizard wizard, Context context) {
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
        if (mHandsFreeFindRemoteDialog != null) {
            Log.i(TAG, "Hands-free find remote screen dialog is already displaying!");
            return;
        }
        // Picks the Burton layout when ThemeUtils says that theme applies; either layout must
        // contain handsfree_find_remote_screen_button, or setting the click listener throws.
        final int layoutRes = ThemeUtils.shouldSetBurtonTheme(mContext) ?
                R.layout.handsfree_find_remote_screen_layout_burton :
                R.layout.handsfree_find_remote_screen_layout;
        View handsFreeFindRemoteScreenLayout =
                LayoutInflater.from(mContext).inflate(layoutRes, null, false);
        Button button =
                (Button) handsFreeFindRemoteScreenLayout.findViewById(R.id.handsfree_find_remote_screen_button);
        mHandsFreeFindRemoteDialog =
                new AlertDialog.Builder(
                                mContext,
                                android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                        .setView(handsFreeFindRemoteScreenLayout)
                        .create();

        // Continue dismisses this dialog and advances the wizard, which finishes the activity
        // after the last screen.
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(
                                TAG,
                                "Hands-free find remote screen continue pressed, finishing wizard");
                        // Dismissing before goToNextScreen means no dialog window is left open
                        // when the activity finishes.
                        mHandsFreeFindRemoteDialog.dismiss();
                        ((FindMyOOBEActivity) mWizard).goToNextScreen();
                    }
                });

        // Cancelling the dialog, as with the back key, finishes the wizard at once rather than
        // advancing.
        mHandsFreeFindRemoteDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((FindMyOOBEActivity) mWizard).cancelWizard();
                    }
                });

        Log.i(TAG, "Hands-free find remote screen shown");
        mHandsFreeFindRemoteDialog.show();
    }
}
