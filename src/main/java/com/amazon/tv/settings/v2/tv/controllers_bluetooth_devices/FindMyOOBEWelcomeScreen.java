/*
 * Shows the first screen of the ringable-remote wizard as a full-screen dialog, whose button moves
 * the wizard on and whose cancel ends it. The handlers cast the wizard to FindMyOOBEActivity, so
 * this screen works only with that activity as its wizard.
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

public final class FindMyOOBEWelcomeScreen implements WizardScreen {

    public final String TAG = Utils.getSafeTag("FindMyOOBEWelcomeScreen");
    public final Wizard mWizard;
    public final Context mContext;
    /**
     * Nothing here clears this once it is created, so it keeps showScreen from opening a second
     * dialog on the same instance.
     */
    public AlertDialog mFindMyOOBEWelcomeScreenDialog = null;

    public FindMyOOBEWelcomeScreen(Wizard wizard, Context context) {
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
        if (mFindMyOOBEWelcomeScreenDialog != null) {
            Log.i(TAG, "Find my oobe welcome screen dialog is already displaying !");
            return;
        }
        // Picks the Burton layout when ThemeUtils says that theme applies; either layout must
        // contain find_my_oobe_welcome_screen_button, or setting the click listener throws.
        final int layoutRes = ThemeUtils.shouldSetBurtonTheme(mContext) ?
                R.layout.find_my_oobe_welcome_screen_layout_burton :
                R.layout.find_my_oobe_welcome_screen_layout;
        View findMyOOBEWelcomeScreenLayout =
                LayoutInflater.from(mContext).inflate(layoutRes, null, false);
        Button button =
                (Button) findMyOOBEWelcomeScreenLayout.findViewById(R.id.find_my_oobe_welcome_screen_button);
        mFindMyOOBEWelcomeScreenDialog =
                new AlertDialog.Builder(
                                mContext,
                        android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                        .setView(findMyOOBEWelcomeScreenLayout)
                        .create();

        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses before advancing, so this dialog is gone before the next
                        // screen's dialog appears.
                        mFindMyOOBEWelcomeScreenDialog.dismiss();
                        Log.i(TAG, "Find my feature pop-up next screen started");
                        ((FindMyOOBEActivity) mWizard).goToNextScreen();
                    }
                });

        // Cancelling the dialog, as with the back key, finishes the whole wizard instead of moving
        // to the next screen.
        mFindMyOOBEWelcomeScreenDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((FindMyOOBEActivity) mWizard).cancelWizard();
                    }
                });

        Log.i(TAG, "Find my feature pop-up welcome screen shown");
        mFindMyOOBEWelcomeScreenDialog.show();
    }
}
