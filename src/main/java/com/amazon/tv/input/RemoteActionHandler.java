package com.amazon.tv.input;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Base class for scene-specific remote action handling.
 */
public abstract class RemoteActionHandler
{
    /**
     * Subclasses can also listen for other keys by overriding this method. It will be invoked when nothing else has consumed the key event.
     */
    protected abstract boolean onKeyCode(final Context context, int keyCode, KeyEvent event);

    public final boolean handleKeyDown(Context context, int keyCode, KeyEvent event)
    {
        // Key-up and other actions are never handled, so no event is handled twice.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
        {
            return false;
        }

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
            return onUpButton();
        // Play/pause and menu are explicitly not consumed and do not reach onKeyCode.
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            return false;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return onDownButton();
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // A repeat count above 0 means the key is held down, so subclasses can tell holds from
            // single presses.
            return onLeftButton(event.getRepeatCount() > 0);
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return onRightButton(event.getRepeatCount() > 0);
        case KeyEvent.KEYCODE_MENU:
            return false;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return onSelectButton(event.getRepeatCount() > 0);
        // Only keys not mapped above reach the subclass hook.
        default:
            return onKeyCode(context, keyCode, event);
        }
    }

    /**
     * If the "up" button is pressed.
     */
    protected abstract boolean onUpButton();

    /**
     * If the "down" button is pressed.
     */
    protected abstract boolean onDownButton();

    /**
     * If the "left" button is pressed.
     *
     * @param repeating if this key event is from a key repeat or not
     */
    protected abstract boolean onLeftButton(boolean repeating);

    /**
     * If the "right" button is pressed.
     *
     * @param repeating if this key event is from a key repeat or not
     */
    protected abstract boolean onRightButton(boolean repeating);

    /**
     * If the "select" button is pressed.
     *
     * @param repeating if this key event is from a key repeat or not
     */
    protected abstract boolean onSelectButton(boolean repeating);
}
