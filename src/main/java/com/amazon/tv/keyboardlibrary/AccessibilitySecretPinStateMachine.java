package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import java.util.LinkedList;

/**
 * A simple state machine that keeps track of the user's configuration of the keypad and input.
 * While the state machine does not dictate what is spoken, it does transition between states based on events posted to it.
 */
public class AccessibilitySecretPinStateMachine {
    /**
     * Even a 1 ms delay puts the announcement on the handler queue. This lets postEvent cancel it
     * with removeCallbacksAndMessages if a newer event arrives first.
     */
    private static final long SEND_ACCESSIBILITY_EVENT_DELAY_MILLIS = 1L;
    // All possible states for the dial
    private static final int DIAL_STATE_INTRO = 0;
    private static final int DIAL_STATE_0_THROUGH_4 = 1;
    private static final int DIAL_STATE_5_THROUGH_9 = 2;
    /**
     * Size of mDialStates. It must stay one past the highest DIAL_STATE_ value.
     */
    private static final int DIAL_STATE_COUNT = 3;
    // All possible states for the text that is input.
    private static final int INPUT_STATE_PIN_EMPTY = 0;
    private static final int INPUT_STATE_PIN_NOT_EMPTY = 1;
    /**
     * The digit states below must stay contiguous and in digit order. postEvent relies on that
     * when it maps each key to its digit state.
     */
    private static final int INPUT_STATE_PWD_SHOWN = 2;
    private static final int INPUT_STATE_PWD_HIDDEN = 3;
    private static final int INPUT_STATE_DEL_SHOWN = 4;
    private static final int INPUT_STATE_DEL_HIDDEN = 5;
    private static final int INPUT_STATE_CONCEALED_NUM_ENTERED = 6;
    private static final int INPUT_STATE_0_ENTERED = 7;
    private static final int INPUT_STATE_1_ENTERED = 8;
    private static final int INPUT_STATE_2_ENTERED = 9;
    private static final int INPUT_STATE_3_ENTERED = 10;
    private static final int INPUT_STATE_4_ENTERED = 11;
    private static final int INPUT_STATE_5_ENTERED = 12;
    private static final int INPUT_STATE_6_ENTERED = 13;
    private static final int INPUT_STATE_7_ENTERED = 14;
    private static final int INPUT_STATE_8_ENTERED = 15;
    private static final int INPUT_STATE_9_ENTERED = 16;
    /**
     * Size of mInputStates. It must stay one past the highest INPUT_STATE_ value.
     */
    private static final int INPUT_STATE_COUNT = 17;

    private final Handler mAccessibilityEventHandler;
    // State machine for the dial.
    private final State[] mDialStates;
    // State machine for the input.
    private final State[] mInputStates;
    // Events queued while the host view is not attached to a window.
    private final LinkedList<AccessibilityEvent> mQueuedEvents = new LinkedList<>();
    private final View.OnAttachStateChangeListener mRootViewOnAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(final View v) {
            // Queued announcements are replayed in posting order once the host attaches.
            while (!mQueuedEvents.isEmpty()) {
                AccessibilityEvent event = mQueuedEvents.pollFirst();
                if (event != null) {
                    AccessibilityHelper.sendAccessibilityEvent(v, event);
                }
            }
            // One-shot listener. sendAccessibilityAnnounce adds it again each time it queues an
            // event while detached.
            v.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewDetachedFromWindow(final View v) {
        }
    };
    /** Save the current event posted here */
    private Event mCurrentEvent;
    /** Layout when posting the last event. */
    private SecretPinKeypad.PinMode mCurrentLayout;
    /** State of the dial. It is by default set as the introduction. */
    private int mDialCurrentState;
    /** State of what is input. It is determined by input. */
    private int mInputCurrentState;
    /** The root view of SecretPinKeypad. */
    private AmazonKeyboardView mKeyboardViewHost;

    public AccessibilitySecretPinStateMachine(@NonNull final AmazonKeyboardView keyboardViewHost,
                                              @NonNull final SecretPinKeypad.PinMode pinMode) {
        // Initialize all fields.
        mDialStates = new State[DIAL_STATE_COUNT];
        // Bound to the constructing thread's looper, so the machine must be built on a thread that
        // has one, normally the UI thread.
        mAccessibilityEventHandler = new Handler();
        mInputStates = new State[INPUT_STATE_COUNT];
        mKeyboardViewHost = keyboardViewHost;

        // Construct the dial states.
        Context context = keyboardViewHost.getContext();
        mDialStates[DIAL_STATE_INTRO] = new State(context, R.string.keyboard_secret_pin_a11y_help_zero_to_four);
        mDialStates[DIAL_STATE_0_THROUGH_4] = new State(context, R.string.keyboard_secret_pin_a11y_zero_to_four);
        mDialStates[DIAL_STATE_5_THROUGH_9] = new State(context, R.string.keyboard_secret_pin_a11y_five_to_nine);

        // Construct the input states.
        mInputStates[INPUT_STATE_PIN_NOT_EMPTY] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_input_description_not_empty);
        mInputStates[INPUT_STATE_PIN_EMPTY] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_input_description_empty);
        mInputStates[INPUT_STATE_PWD_SHOWN] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_input_description_shown);
        // A plurals resource, so this state must be read through getQuantityContentDescription
        // rather than getContentDescription.
        mInputStates[INPUT_STATE_PWD_HIDDEN] = new State(context, R.plurals.keyboard_secret_pin_a11y_pwd_input_description_hidden);
        mInputStates[INPUT_STATE_DEL_SHOWN] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_deleted_shown);
        mInputStates[INPUT_STATE_DEL_HIDDEN] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_deleted_hidden);
        mInputStates[INPUT_STATE_CONCEALED_NUM_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_char);
        mInputStates[INPUT_STATE_0_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_zero);
        mInputStates[INPUT_STATE_1_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_one);
        mInputStates[INPUT_STATE_2_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_two);
        mInputStates[INPUT_STATE_3_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_three);
        mInputStates[INPUT_STATE_4_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_four);
        mInputStates[INPUT_STATE_5_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_five);
        mInputStates[INPUT_STATE_6_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_six);
        mInputStates[INPUT_STATE_7_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_seven);
        mInputStates[INPUT_STATE_8_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_eight);
        mInputStates[INPUT_STATE_9_ENTERED] = new State(context, R.string.keyboard_secret_pin_a11y_pwd_nine);

        // Must run after the state arrays are filled, because later description lookups index into
        // them.
        init(pinMode);
    }

    /**
     * @param inputText  The text entered
     * @param keyPressed The key pressed
     * @return A constructed Event to be sent to the state machine.
     */
    @NonNull
    public static Event createEvent(@NonNull final String inputText, @NonNull final SecretPinKeypad.PhysicalKeys keyPressed) {
        return new Event(inputText, keyPressed);
    }

    /**
     * @return A String containing a description of the letters currently entered.
     */
    @NonNull
    private String getShownPinText() {
        StringBuilder pin = new StringBuilder();
        if (mCurrentEvent != null && !TextUtils.isEmpty(mCurrentEvent.mInputText)) {
            // Characters are joined with single spaces so each digit is read separately. For
            // example, "123" becomes "1 2 3".
            for (final char character : mCurrentEvent.mInputText.toCharArray()) {
                if (pin.length() > 0) {
                    pin.append(" ");
                }
                pin.append(character);
            }
            return mInputStates[INPUT_STATE_PIN_NOT_EMPTY].getContentDescription(pin.toString());
        } else {
            return mInputStates[INPUT_STATE_PIN_EMPTY].getContentDescription();
        }
    }

    /**
     * Initialize the machine to dial state 0 and input state 0 with the starting mode.
     *
     * @param mode The mode, 0 to 4 or 5 to 9.
     */
    private void init(@NonNull final SecretPinKeypad.PinMode mode) {
        mDialCurrentState = DIAL_STATE_INTRO;
        mInputCurrentState = INPUT_STATE_PIN_EMPTY;
        mCurrentLayout = mode;
        mCurrentEvent = null;
    }

    /**
     * Send an accessibility announce.
     *
     * @param description The description to be spoken.
     */
    private void sendAccessibilityAnnounce(@NonNull final String description) {
        final ViewGroup virtualViewContainer = mKeyboardViewHost.getVirtualViewContainer();
        // Text is attached to the virtual view container, which is the view the event is later
        // sent from.
        final AccessibilityEvent event = AccessibilityHelper.createAccessibilityEvent(3, AccessibilityEvent.TYPE_ANNOUNCEMENT, virtualViewContainer);
        event.getText().add(description);

        // A detached host cannot deliver the event, so it is queued until the host attaches
        // instead of being posted with a delay. Queued events are not cancelled by later postEvent
        // calls.
        if (mKeyboardViewHost.isAttachedToWindow()) {
            mAccessibilityEventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccessibilityHelper.sendAccessibilityEvent(virtualViewContainer, event);
                }
            }, SEND_ACCESSIBILITY_EVENT_DELAY_MILLIS);
        } else {
            mQueuedEvents.offerLast(event);
            // Adding the same listener again on repeated queueing is tolerated, because the
            // listener removes itself after draining the queue.
            mKeyboardViewHost.addOnAttachStateChangeListener(mRootViewOnAttachListener);
        }
    }

    /**
     * @param v1 The value to return if in mode 0 through 4
     * @param v2 The value to return if in mode 5 through 9
     * @return v1 if in mode 0 to 4, and v2 otherwise
     */
    private int valueFromLayout(final int v1, final int v2) {
        return mCurrentLayout == SecretPinKeypad.PinMode.DISPLAY_0_TO_4 ? v1 : v2;
    }

    /**
     * @param v1 The value to return if not concealed
     * @param v2 The value to return if concealed
     * @return v1 if not concealed, and v2 otherwise
     */
    private int valueFromVisibility(final int v1, final int v2) {
        return mKeyboardViewHost.isInputConcealed() ? v2 : v1;
    }

    /**
     * @return The content description for the dial.
     */
    @NonNull
    public String getDialContentDescription() {
        final State currentState = mDialStates[mDialCurrentState];
        if (mDialCurrentState == DIAL_STATE_INTRO) {
            // The intro text takes the maximum PIN length plus the description of the current half
            // of the dial as format arguments.
            return currentState.getContentDescription(mKeyboardViewHost.getMaximumCharacterCount(),
                    mDialStates[valueFromLayout(DIAL_STATE_0_THROUGH_4, DIAL_STATE_5_THROUGH_9)].getContentDescription());
        } else {
            return currentState.getContentDescription();
        }
    }

    /**
     * @return The content description for the content entered.
     */
    @NonNull
    public String getInputContentDescription() {
        String description;
        final State currentState = mInputStates[mInputCurrentState];
        switch (mInputCurrentState) {
            case INPUT_STATE_PWD_SHOWN:
                description = currentState.getContentDescription(getShownPinText());
                break;
            case INPUT_STATE_PWD_HIDDEN:
                // With no text, the hidden-PIN description falls back to the empty-PIN text. This
                // avoids a zero-count plural.
                if (mCurrentEvent == null || TextUtils.isEmpty(mCurrentEvent.mInputText)) {
                    description = mInputStates[INPUT_STATE_PIN_EMPTY].getContentDescription();
                } else {
                    final int pinLength = mCurrentEvent.mInputText.length();
                    // Length is passed both as the plural quantity and as the format argument. For
                    // example, 4 digits selects the plural for 4 and fills in 4.
                    description = currentState.getQuantityContentDescription(pinLength, pinLength);
                }
                break;
            case INPUT_STATE_DEL_SHOWN:
                if (mCurrentEvent == null || TextUtils.isEmpty(mCurrentEvent.mInputText)) {
                    description = mInputStates[INPUT_STATE_PIN_EMPTY].getContentDescription();
                } else {
                    // Uses the last character of the current text.
                    description = currentState.getContentDescription(mCurrentEvent.mInputText.charAt(mCurrentEvent.mInputText.length() - 1));
                }
                break;
            default:
                description = currentState.getContentDescription();
                break;
        }
        return description;
    }

    /**
     * Post an event and change the state of the machine accordingly.
     *
     * @param event The event to be posted.
     */
    public void postEvent(@NonNull final Event event) {
        mCurrentEvent = event;

        // Cancel all delayed handlers, so previous events won't replace the current one.
        mAccessibilityEventHandler.removeCallbacksAndMessages(null);

        switch (mCurrentEvent.mKeyPressed) {
            case KEY_EXIT:
            case KEY_NO_KEY:
                return;
            case KEY_CENTER:
                // With concealed input, every digit key maps to the same concealed state, so the
                // digit is never spoken. Otherwise the layout picks between two digits, for
                // example 0 or 5.
                mInputCurrentState = valueFromVisibility(valueFromLayout(INPUT_STATE_0_ENTERED, INPUT_STATE_5_ENTERED), INPUT_STATE_CONCEALED_NUM_ENTERED);
                break;
            case KEY_UP:
                mInputCurrentState = valueFromVisibility(valueFromLayout(INPUT_STATE_1_ENTERED, INPUT_STATE_6_ENTERED), INPUT_STATE_CONCEALED_NUM_ENTERED);
                break;
            case KEY_RIGHT:
                mInputCurrentState = valueFromVisibility(valueFromLayout(INPUT_STATE_2_ENTERED, INPUT_STATE_7_ENTERED), INPUT_STATE_CONCEALED_NUM_ENTERED);
                break;
            case KEY_DOWN:
                mInputCurrentState = valueFromVisibility(valueFromLayout(INPUT_STATE_3_ENTERED, INPUT_STATE_8_ENTERED), INPUT_STATE_CONCEALED_NUM_ENTERED);
                break;
            case KEY_LEFT:
                mInputCurrentState = valueFromVisibility(valueFromLayout(INPUT_STATE_4_ENTERED, INPUT_STATE_9_ENTERED), INPUT_STATE_CONCEALED_NUM_ENTERED);
                break;
            case KEY_LAYOUT_TOGGLE:
                // The layout is flipped before the dial state is derived, so valueFromLayout sees
                // the new mode.
                mCurrentLayout = mCurrentLayout == SecretPinKeypad.PinMode.DISPLAY_0_TO_4 ? SecretPinKeypad.PinMode.DISPLAY_5_TO_9 : SecretPinKeypad.PinMode.DISPLAY_0_TO_4;
                mDialCurrentState = valueFromLayout(DIAL_STATE_0_THROUGH_4, DIAL_STATE_5_THROUGH_9);
                sendAccessibilityAnnounce(getDialContentDescription());
                return;
            case KEY_VISIBILITY_TOGGLE:
                // Announces the visibility that results from the toggle: the shown state when
                // input is now concealed, and the hidden state when it is now visible.
                mInputCurrentState = valueFromVisibility(INPUT_STATE_PWD_HIDDEN, INPUT_STATE_PWD_SHOWN);
                break;
            case KEY_DELETE:
                // Deleting the last digit, or deleting with nothing entered, announces the empty
                // PIN.
                if (TextUtils.isEmpty(mCurrentEvent.mInputText)) {
                    mInputCurrentState = INPUT_STATE_PIN_EMPTY;
                } else {
                    mInputCurrentState = valueFromVisibility(INPUT_STATE_DEL_SHOWN, INPUT_STATE_DEL_HIDDEN);
                }
                break;
            default:
                break;
        }

        sendAccessibilityAnnounce(getInputContentDescription());
    }

    public void resetMachine(@NonNull final AmazonKeyboardView newHost, @NonNull final SecretPinKeypad.PinMode mode) {
        mKeyboardViewHost = newHost;
        // Resets both states to intro and empty and clears the last event, then announces the dial
        // intro on the new host.
        init(mode);
        sendAccessibilityAnnounce(getDialContentDescription());
    }

    /**
     * An event sent to the state machine.
     */
    public static class Event {
        private final String mInputText;
        private final SecretPinKeypad.PhysicalKeys mKeyPressed;

        public Event(@NonNull final String inputText, @NonNull final SecretPinKeypad.PhysicalKeys keyPressed) {
            mInputText = inputText;
            mKeyPressed = keyPressed;
        }
    }

    /**
     * A single state of the machine.
     */
    public static class State {
        private final int mDescriptionId;
        private final Resources mResources;

        public State(@NonNull final Context context, final int descriptionId) {
            // Holds the application context's resources so the state does not keep the view's
            // context alive.
            mResources = context.getApplicationContext().getResources();
            mDescriptionId = descriptionId;
        }

        /**
         * @param args Optional format arguments to pass to the String.format() function.
         * @return The content description of this state.
         */
        @NonNull
        public String getContentDescription(@NonNull final Object... args) {
            return mResources.getString(mDescriptionId, args);
        }

        /**
         * @param quantity The quantity argument to pass to the Resources.getQuantityString() function.
         * @param args     Optional format arguments to pass to the String.format() function.
         * @return The content description of this state, with pluralization.
         */
        @NonNull
        public String getQuantityContentDescription(final int quantity, @NonNull final Object... args) {
            return mResources.getQuantityString(mDescriptionId, quantity, args);
        }
    }
}
