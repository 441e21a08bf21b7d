/*
 * Runs a sequence of full-screen dialog screens for a newly set up remote, chosen by remote type.
 * launchIfApplicable decides whether to start it and passes the type as an extra. onCreate reads
 * that extra, builds the ordered screen list and shows the first screen. Each screen calls back
 * into goToNextScreen or cancelWizard, and goToNextScreen walks mScreens through the shared
 * mScreenNumber index, finishing the activity once the list runs out.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;

/**
 * Wizard that helps users find remote.
 */
public class FindMyOOBEActivity extends Activity implements Wizard {

    public static final String TAG = Utils.getSafeTag("FindMyOOBEActivity");

    public ArrayList<WizardScreen> mScreens;
    /**
     * Starts at -1 so the first goToNextScreen call shows index 0.
     */
    public int mScreenNumber = -1;
    private static final String EXTRA_REMOTE_TYPE = "extra_remote_type";
    private static final String HANDS_FREE = "handsfree";
    private static final String RINGABLE = "ringable";
    public AlexaAnytimeScreen mAlexaAnytime;

    public static void launchIfApplicable(
            final Context context,
            final IDevice device,
            final boolean runOnNewTask) {
        String remoteType;
        // Hands-free is tested first, so a device that is both hands-free and ringable gets the
        // hands-free screens; a device that is neither launches nothing.
        if (device.isHandsFreeRemote()) {
            remoteType = HANDS_FREE;
        } else if (device.isRingableDevice()) {
            remoteType = RINGABLE;
        } else {
            return;
        }
        Log.i(TAG, "Launching OOBE wizard for remote type: " + remoteType);
        final Intent intent =
                new Intent(context, FindMyOOBEActivity.class).putExtra(EXTRA_REMOTE_TYPE, remoteType);
        // Pass true when context is not an activity, since starting an activity from such a
        // context requires NEW_TASK.
        if (runOnNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String remoteType = intent.getStringExtra(EXTRA_REMOTE_TYPE);
        // A missing extra gives null, which falls through to the ringable screen list.
        boolean isHandsFree = HANDS_FREE.equals(remoteType);

        mScreens = new ArrayList<WizardScreen>();
        if (isHandsFree) {
            mScreens.add(new HandsFreePrivacyScreen(this, this));
            mScreens.add(new HandsFreeFindRemoteScreen(this, this));
            Log.i(TAG, "Hands-free remote paired; hands-free pop-up screens started");
        } else {
            mAlexaAnytime = new AlexaAnytimeScreen(this, this);
            // The Alexa Anytime query is started before any screen is shown.
            new AlexaAnytimeQueryHandler(mAlexaAnytime, mAlexaAnytime.mContext.getContentResolver())
                    .startQuery(-1, null, AlexaAnytimeScreen.URI_ALEXA_ANYTIME, null, null, null, null);
            mScreens.add(new FindMyOOBEWelcomeScreen(this, this));
            mScreens.add(new PowerOutlet(this, this));
            mScreens.add(mAlexaAnytime);
            Log.i(TAG, "Find my feature screen completed; and find my feature pop-up screens" +
                " started");
        }

        goToNextScreen();
    }

    /**
     * Exits the wizard.
     */
    public final void cancelWizard() {
        Log.i(TAG, "Find my feature exit started");
        finish();
    }

    /**
     * Goes to next screens.
     *
     */
    public final void goToNextScreen() {
        // With three screens, successive calls raise the index to 0, 1, 2 and then 3, which equals
        // the size and finishes the activity; a skipped screen recurses straight to the next
        // index.
        if (++mScreenNumber >= mScreens.size()) {
            cancelWizard();
        } else {
            WizardScreen nextScreen = mScreens.get(mScreenNumber);
            if (nextScreen.shouldShowScreen()) {
                nextScreen.showScreen();
            } else {
                // Skip the screen
                goToNextScreen();
            }
        }
    }
}
