package com.amazon.storage.rro.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

/**
 * Helper class responsible for sending messages to the RRO activity hosted by Settings-Core.
 */
public final class RROInstallationProgressScreenOnSettingsCore {

    private static final String TAG = RROInstallationProgressScreenOnSettingsCore.class.getSimpleName();

    /**
     * Explicit package and class name make the intent target one component in Settings-Core rather
     * than being resolved by action.
     */
    private static final String CORE_PKG = "com.amazon.tv.settings.core";
    private static final String SCREEN_ACTIVITY_CLASS =
            "com.amazon.storage.rro.screen.RROInstallationProgressScreenActivity";

    /**
     * The receiving activity reads these extra keys and values as plain strings, so both sides
     * must keep them identical.
     */
    private static final String SCREEN_TYPE_EXTRA_KEY = "SCREEN_TYPE";
    private static final String SCREEN_TYPE_SHOW_LOADING_VALUE = "SHOW_LOADING";
    private static final String SCREEN_TYPE_SHOW_ERROR_VALUE = "SHOW_ERROR";
    private static final String SCREEN_TYPE_DISMISS_VALUE = "DISMISS";

    private static final String LANGUAGE_CODE_EXTRA_KEY = "LANGUAGE_CODE";

    /**
     * Intent: NewTaskFlag and ClearTopFlag both needed in this flow:
     * 1. RROInstallationProgressScreenActivity in Settings-Core doesn't have the same affinity with
     * LanguageSelectActivity in Settings,they have to use NewTask to build an activity stack
     * Otherwise, the activity will go on top of Settings.
     *
     * 2. If a second user attempt to change language, the ClearTopFlag ensures that
     * RROInstallationProgressScreenActivity is reset on top of the stack even if it already exists
     * in the task (oldest -> newest): [Settings] -> [RRO Native Screen] -> [Settings] (again) ->
     * [RRO Native Screen] '(new)'
     */
    private static final int RRO_INTENT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP;

    /**
     * Displays the loading screen on RROInstallationProgressScreenActivity for the given language
     */
    public static void showLoadingScreen(Context context, String languageCode) {
        Log.i(TAG, "showLoadingScreen() called with language_code: " + languageCode +
                ", context: " + context.getClass().getSimpleName());
        launchActivityWithIntent(context, createActivityIntent(
                SCREEN_TYPE_SHOW_LOADING_VALUE, languageCode));
    }

    /**
     * Displays error screen on RROInstallationProgressScreenActivity
     */
    public static void showErrorScreen(final Context mLanguageSelectActivity,
                                       Locale mLocale) {
        // Only the language subtag is sent, so a region or script in the locale is dropped on the
        // way to Settings-Core.
        String language_code = mLocale.getLanguage();
        Log.i(TAG, "showErrorScreen() called with language_code: " + language_code +
                ", context: " + mLanguageSelectActivity.getClass().getSimpleName());

        // The error screen is started from the caller's activity, so this call depends on that
        // activity still being usable.
        launchActivityWithIntent(mLanguageSelectActivity, createActivityIntent(
                SCREEN_TYPE_SHOW_ERROR_VALUE, language_code));
    }

    /**
     * Requests RROInstallationProgressScreenActivity to dismiss the loading screen.
     */
    public static void dismissLoadingScreen(Context context) {
        Log.i(TAG, "dismissLoadingScreen() called, context: " +
                context.getClass().getSimpleName());
        // Dismiss carries an empty language code because the extra is always written by
        // createActivityIntent.
        launchActivityWithIntent(context,
                createActivityIntent(SCREEN_TYPE_DISMISS_VALUE, ""));
    }

    /**
     * Sends intents to RROInstallationProgressScreenActivity in Settings-Core to start the new
     * activity.
     */
    public static void launchActivityWithIntent(Context context, Intent intent) {
        // Failures are logged and swallowed, so callers get no signal when the screen could not be
        // shown.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            Log.e(TAG, "RRO Progress screen activity not found, so unable to start it.", ane);
        } catch (SecurityException se) {
            Log.e(TAG, "Unable to invoke RRO Progress screen activity because of permission issue.",
                    se);
        }
    }

    /**
     * Creates an intent to launch the RRO native screen activity
     */
    public static Intent createActivityIntent(String screenType, String languageCode) {
        // Every message to the screen activity, error or dismiss, is a fresh start of the same
        // activity; only SCREEN_TYPE tells them apart.
        Intent intent = new Intent();
        intent.setClassName(CORE_PKG, SCREEN_ACTIVITY_CLASS);
        // setFlags replaces any flags already on the intent with exactly NEW_TASK and CLEAR_TOP.
        intent.setFlags(RRO_INTENT_FLAGS);
        intent.putExtra(SCREEN_TYPE_EXTRA_KEY, screenType);
        intent.putExtra(LANGUAGE_CODE_EXTRA_KEY, languageCode);
        Log.i(TAG, "createActivityIntent() created intent: " + intent.toString());
        return intent;
    }
}
