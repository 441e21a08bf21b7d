package com.amazon.tv.keyboardlibrary;

import android.view.KeyEvent;

/**
 * <code>KeyCodeUtils</code> is a helper class used for checking if {@link android.view.KeyEvent}
 * are from a TV remote.
 * <p/>TV remote are subset of generic remotes. Whenever possible and to make
 * the implementations cleaner, utility functions are provided here to validate the remote events
 * are indeed from a TV remote.
 */
public class KeyCodeUtils {

    /**
     * Checks if the keyCode is part of the DPAD controls on a TV remote (direction keys and select keys)
     *
     * @param keyCode the {@link android.view.KeyEvent#getKeyCode()} value to test
     * @return true if the keyCode is one of the tv specific keyCombination
     */
    public static boolean isDPADCode(int keyCode) {
        // The select keys count as DPAD too, so callers testing only direction keys must also
        // exclude isSelectCode.
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || isSelectCode(keyCode);
    }

    /**
     * Checks if the keyCode is part of the MediaKeys on a TV remote
     *
     * @param keyCode the {@link android.view.KeyEvent#getKeyCode()} value to test
     * @return true if the keyCode is one of the tv specific keyCombination
     */
    public static boolean isMediaCode(int keyCode) {
        // Only rewind, play/pause and fast-forward count; stop, next and previous are not treated
        // as media keys here.
        return keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;


    }

    /**
     * Check if the {@link android.view.KeyEvent#getKeyCode()} match to the a select key
     *
     * @param keyCode the {@link android.view.KeyEvent#getKeyCode()} value to test
     * @return true for keyCombination that are select keys.
     */
    public static boolean isSelectCode(int keyCode) {
        // Center, both enter keys and gamepad A are treated alike, so a keyboard, numpad or
        // controller confirms the same way as the remote's center button.
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }
}
