// Stand-in for com.amazon.remoteiconselector.RemoteIconSelector (the remote icon library, absent here): picks
// the icon of the remote's voice/search button from the input devices present: a microphone when a
// connected remote has a voice key, a magnifier otherwise (framework drawables).
package com.amazon.remoteiconselector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;

public class RemoteIconSelector {
    private final Context mContext;

    public RemoteIconSelector(Context context) {
        mContext = context;
    }

    /** Drawable resource id of the icon for the remote in use. */
    public int getIcon() {
        return hasVoiceKey() ? android.R.drawable.ic_btn_speak_now : android.R.drawable.ic_menu_search;
    }

    public Drawable getDrawable(Context context, int iconResource) {
        return context.getDrawable(iconResource);
    }

    private boolean hasVoiceKey() {
        InputManager im = (InputManager) mContext.getSystemService(Context.INPUT_SERVICE);
        if (im == null) {
            return false;
        }
        for (int id : im.getInputDeviceIds()) {
            InputDevice device = im.getInputDevice(id);
            if (device != null && !device.isVirtual()) {
                boolean[] has = device.hasKeys(KeyEvent.KEYCODE_VOICE_ASSIST, KeyEvent.KEYCODE_SEARCH);
                if (has[0] || has[1]) {
                    return true;
                }
            }
        }
        return false;
    }
}
