package com.amazon.storage.rro.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Activity to show RRO installation state to the user.
 * Shows different content based on command state using class members.
 */
public class RROInstallationProgressScreenActivity extends Activity {

    /**
     * Command state holder for activity.
     */
    public static final class ScreenCommandData {
        public final ScreenCommand command;
        public final String languageCode;

        public ScreenCommandData(ScreenCommand command, String languageCode) {
            this.command = command;
            this.languageCode = languageCode;
        }
    }

    private static final String TAG = "RROInstallationProgressScreenActivity";

    public TextView titleText;
    public TextView messageText;
    public Button dismissButton;

    // Timer to auto-close activity after 4 minutes
    public Handler mAutoCloseHandler;
    public Runnable mAutoCloseRunnable;

    // Auto-close timeout duration in milliseconds (4 minutes = 240,000ms)
    private static final long AUTO_CLOSE_TIMEOUT_MS = 240000;

    // Defined commands for screen state
    public enum ScreenCommand {
        SHOW_LOADING,  // Show loading progress screen
        SHOW_ERROR,    // Show error screen
        DISMISS        // Finish the screen
    }

    // Single atomic reference for command state
    public static final AtomicReference<ScreenCommandData> currentCommandState =
            new AtomicReference<>(null);

    /**
     * Shows the installation progress screen for a specific locale.
     *
     * @param context The calling context
     * @param targetLocale The locale to show installation progress for
     */
    public static void showLoadingScreen(Context context, Locale targetLocale) {
        Log.i(TAG, "Showing loading screen for locale: " + targetLocale);
        ScreenCommand command = ScreenCommand.SHOW_LOADING;
        String languageCode = targetLocale.getLanguage();
        // The command is stored before the activity starts so that onCreate or onNewIntent reads
        // it from this shared state; this path passes no intent extras.
        currentCommandState.set(new ScreenCommandData(command, languageCode));

        Intent intent = new Intent(context, RROInstallationProgressScreenActivity.class);
        // SINGLE_TOP routes a repeat call to onNewIntent on a running instance, and NEW_TASK is
        // required when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the value if it only holds safe characters, "" if it does not, and "null" for null.
     */
    private static String sanitizeForLog(String value) {
        if (value == null) {
            return "null";
        }
        // The whole value must match, so "en-US" passes but any value holding other characters
        // logs as "".
        return value.matches("[a-zA-Z0-9 _.-]+") ? value : "";
    }

    /**
     * Checks if intent extras are set and processes them to update command state.
     * Should be called from onCreate and onNewIntent.
     */
    public final void checkAndProcessIntent() {
        Intent intent = getIntent();
        // Intents without SCREEN_TYPE leave the shared command state untouched, so a command set
        // by showLoadingScreen still applies.
        if (intent != null && intent.hasExtra("SCREEN_TYPE")) {
            Log.i(TAG, "Processing external app intent");

            String screenType = intent.getStringExtra("SCREEN_TYPE");
            String languageCode = intent.getStringExtra("LANGUAGE_CODE");
            String safeScreenType = sanitizeForLog(screenType);
            String safeLanguageCode = sanitizeForLog(languageCode);
            Log.i(TAG, "updateCommandStateFromIntent() called with screenType: " + safeScreenType + ", languageCode: " + safeLanguageCode);

            // Default to English if no language specified
            if (languageCode == null || languageCode.trim().isEmpty()) {
                // Only an absent or blank code becomes "en"; a code with disallowed characters is
                // already "" from sanitizeForLog and stays so, giving resource keys such as
                // "rro_title_".
                safeLanguageCode = "en";
            }

            ScreenCommand command;
            try {
                // valueOf needs an exact, case-sensitive enum name; null or any unknown name falls
                // back to DISMISS, so a bad intent closes the screen.
                command = ScreenCommand.valueOf(screenType);
            } catch (IllegalArgumentException | NullPointerException e) {
                Log.w(TAG, "Unknown external screen type: " + safeScreenType + ", treating as dismiss");
                command = ScreenCommand.DISMISS;
            }

            currentCommandState.set(new ScreenCommandData(command, safeLanguageCode));
            Log.i(TAG, "Updated command state from external intent: " + command + ", language: " + safeLanguageCode);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // checkAndProcessIntent reads getIntent, so the new intent must be set first or the old
        // extras would be processed again.
        setIntent(intent); // Update the intent for later access
        Log.i(TAG, "New intent received - processing command");

        // Update command state from updated intent if extras are present
        checkAndProcessIntent();

        // Process the command after updating state
        handleCommand("onNewIntent");
    }

    /**
     * Unified method to handle command processing for both onCreate and onNewIntent.
     * Handles activity finishing, screen updates, and timer management.
     *
     * @param source The source of the command (for logging purposes)
     */
    public final void handleCommand(String source) {
        // Get current command state atomically
        ScreenCommandData commandData = currentCommandState.get();

        Log.i(TAG, source + " - Current command: " + (commandData != null ? commandData.command : "null"));

        // Check if activity should be finished
        if (commandData == null || commandData.command == null || commandData.command == ScreenCommand.DISMISS) {
            Log.i(TAG, "No active command or DISMISS requested - finishing activity");
            finishWithDelay();
            return;
        }

        // Handle different commands to update screen content
        String languageCode = commandData.languageCode;

        switch (commandData.command) {
            case SHOW_ERROR:
                Log.i(TAG, "Showing error screen");
                // Update titles with localized strings
                String errorTitle = getLocalizedString("rro_error_title_" + languageCode);
                // titleText and the other views are only set in onCreate after setContentView;
                // this method relies on that having run.
                titleText.setText(errorTitle);

                // Update texts with localized strings
                String errorMessage = getLocalizedString("rro_error_description_" + languageCode);
                messageText.setText(errorMessage);

                // Make body accessible for screen readers
                final View parentPanel = findViewById(com.amazon.tv.settings.v2.R.id.parentPanel);
                if (parentPanel != null) {
                    // Set content description on parent
                    final String accessibilityAnnouncement = errorTitle + ". " + errorMessage;
                    parentPanel.setContentDescription(accessibilityAnnouncement);

                    // Trigger an accessibility focus event to make TalkBack speak the content
                    parentPanel.post(() -> {
                        parentPanel.announceForAccessibility(accessibilityAnnouncement);
                    });
                }

                // Show button panel and dismiss button
                View buttonPanel = findViewById(com.amazon.tv.settings.v2.R.id.buttonPanel);
                if (buttonPanel != null) {
                    buttonPanel.setVisibility(View.VISIBLE);
                }

                dismissButton.setText(getLocalizedString("rro_dialog_dismiss_" + languageCode));
                dismissButton.setVisibility(View.VISIBLE);
                dismissButton.requestFocus(); // Focus on dismiss button

                // Note: Not starting auto-close timer for error screens - they stay until manually dismissed
                break;

            case SHOW_LOADING:
                Log.i(TAG, "Showing loading screen");
                // Update titles with localized strings
                String loadingTitle = getLocalizedString("rro_title_" + languageCode);
                titleText.setText(loadingTitle);

                // Update texts with localized strings
                String loadingMessage = getLocalizedString("rro_description_" + languageCode);
                messageText.setText(loadingMessage);

                // Make body accessible for screen readers
                final View parentPanelLoading = findViewById(com.amazon.tv.settings.v2.R.id.parentPanel);
                if (parentPanelLoading != null) {
                    // Set content description on parent and ensure TalkBack reads it
                    final String accessibilityAnnouncement = loadingTitle + ". " + loadingMessage;
                    parentPanelLoading.setContentDescription(accessibilityAnnouncement);

                    // Trigger an accessibility focus event to make TalkBack speak the content
                    parentPanelLoading.post(() -> {
                        parentPanelLoading.announceForAccessibility(accessibilityAnnouncement);
                    });
                }

                // Hide button panel for loading state - no user interaction needed
                View loadingButtonPanel = findViewById(com.amazon.tv.settings.v2.R.id.buttonPanel);
                if (loadingButtonPanel != null) {
                    loadingButtonPanel.setVisibility(View.GONE);
                }

                // Start auto-close timer for loading state - will close after 4 minutes
                if (mAutoCloseHandler != null && mAutoCloseRunnable != null) {
                    Log.i(TAG, "Starting auto-close timer for " + AUTO_CLOSE_TIMEOUT_MS + "ms");
                    // postDelayed does not replace an earlier post, so repeated SHOW_LOADING
                    // commands or a resume can queue several timers; removeCallbacks clears all of
                    // them.
                    mAutoCloseHandler.postDelayed(mAutoCloseRunnable, AUTO_CLOSE_TIMEOUT_MS);
                }
                break;

            default:
                Log.w(TAG, "Unknown command: " + commandData.command);
                finishWithDelay();
                return;
        }

        Log.i(TAG, "Screen content updated successfully");
    }

    public final void finishWithDelay() {
        Log.i(TAG, "finishWithDelay() called - finishing activity in 1 second");
        // Finish activity after a short delay
        if (mAutoCloseHandler != null) {
            // The delay is 1000 ms; finish is skipped if a show command has arrived since.
            mAutoCloseHandler.postDelayed(() -> {
                ScreenCommandData latest = currentCommandState.get();
                if (latest != null && (latest.command == ScreenCommand.SHOW_LOADING
                        || latest.command == ScreenCommand.SHOW_ERROR)) {
                    Log.i(TAG, "Delayed finish skipped - new command " + latest.command + " active");
                    return;
                }
                Log.i(TAG, "Delayed finish executing - closing activity");
                finish();
            }, 1000); // 1 second delay
        } else {
            // Fallback if handler is null
            Log.w(TAG, "Handler is null, finishing immediately");
            // Reached when handleCommand or onCreate runs before the handler exists, such as the
            // early exit in onCreate.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Process any incoming intent to update command state
        checkAndProcessIntent();

        // Early exit check - avoid setContentView if no active command
        ScreenCommandData commandData = currentCommandState.get();
        // Finishing before setContentView avoids inflating the layout for a screen that is about
        // to close; the views stay null in that case.
        if (commandData == null || commandData.command == null || commandData.command == ScreenCommand.DISMISS) {
            Log.i(TAG, "No active command or DISMISS requested - finishing activity");
            finishWithDelay();
            return;
        }

        // Only set content view if we actually need to display content
        setContentView(com.amazon.tv.settings.v2.R.layout.activity_rro_installation_progress);

        // Initialize UI components
        titleText = findViewById(com.amazon.tv.settings.v2.R.id.title_text);
        messageText = findViewById(com.amazon.tv.settings.v2.R.id.message_text);
        dismissButton = findViewById(com.amazon.tv.settings.v2.R.id.dismiss_button);

        // Set up dismiss button
        dismissButton.setOnClickListener(view -> {
            Log.i(TAG, "Dismiss button clicked - finishing activity");
            finish();
        });

        Log.i(TAG, "Activity created - processing command");

        // Initialize auto-close functionality
        mAutoCloseHandler = new Handler(Looper.getMainLooper());
        mAutoCloseRunnable = () -> {
            Log.i(TAG, "Auto-close timer expired after " + AUTO_CLOSE_TIMEOUT_MS + "ms - closing activity");
            finish();
        };

        // Process the command for initial creation
        handleCommand("onCreate");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Activity destroying - cleaning up resources");
        super.onDestroy();

        // Cancel auto-close timer
        if (mAutoCloseHandler != null && mAutoCloseRunnable != null) {
            Log.i(TAG, "Cancelling auto-close timer");
            mAutoCloseHandler.removeCallbacks(mAutoCloseRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "Activity paused - cancelling auto-close timer");

        // Cancel auto-close timer when activity goes to background
        if (mAutoCloseHandler != null && mAutoCloseRunnable != null) {
            Log.i(TAG, "Cancelling auto-close timer");
            // Leaving the foreground stops the countdown; onResume posts a fresh full 240000 ms
            // timer instead of resuming the old one.
            mAutoCloseHandler.removeCallbacks(mAutoCloseRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Activity resumed");

        // Restart auto-close timer when activity comes back to foreground
        // Only if we're showing loading content
        ScreenCommandData commandData = currentCommandState.get();
        // Error screens never get a timer, so they stay until the dismiss button closes them.
        if (commandData != null && commandData.command == ScreenCommand.SHOW_LOADING) {
            Log.i(TAG, "Restarting auto-close timer after resume");
            if (mAutoCloseHandler != null && mAutoCloseRunnable != null) {
                Log.i(TAG, "Starting auto-close timer for " + AUTO_CLOSE_TIMEOUT_MS + "ms");
                mAutoCloseHandler.postDelayed(mAutoCloseRunnable, AUTO_CLOSE_TIMEOUT_MS);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Block interactive keys during RRO list update operation to make it modal
        // Only block interactive keys, not system keys like power, volume, etc.
        int keyCode = event.getKeyCode();
        // These keys are consumed so the user cannot leave or move focus; KEYCODE_ENTER is
        // blocked, so the dismiss button can only be pressed with keys not in this list, such as
        // DPAD_CENTER.
        boolean isInteractiveKey = (keyCode == KeyEvent.KEYCODE_BACK ||          // Back key
                keyCode == KeyEvent.KEYCODE_APP_SWITCH ||    // Recent apps key
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||       // Navigation keys
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_ENTER);          // Select key

        if (isInteractiveKey) {
            Log.d(TAG, "Blocked navigation key " + event.getKeyCode() + " during RRO operation");
            return true; // Consume the blocked key event
        }

        // Allow other keys to pass through
        return super.dispatchKeyEvent(event);
    }

    /**
     * Translates a resource name into a localized string using the existing translation catalog
     *
     * @param localizationKey the name of the string resource
     * @return the translated string, or the key itself if no such resource was found
     */
    public final String getLocalizedString(String localizationKey) {

        // Resources are looked up by name at runtime, so a language with no matching string
        // resource is only detected here and not at build time.
        int id = getResources().getIdentifier(localizationKey, "string", getPackageName());
        String content;
        if (id == 0) {
            Log.w(TAG, "Missing localization for: " + localizationKey);
            // On a miss the raw key such as "rro_title_xx" is shown to the user instead of
            // failing.
            content = localizationKey;
        } else {
            content = getString(id);
        }
        return content;
    }
}
