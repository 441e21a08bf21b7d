/*
 * Base handler that unwraps the OemResponse posted by OemCaller and forwards it to handleResponse;
 * the wrapper also calls handleResponse directly, on its own thread, when a request fails its
 * precheck.
 */
package com.amazon.tv.settings.v2.tv.oem;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class OemHandler extends Handler {
    @Override
    public final void handleMessage(final Message inputMessage) {
        if (inputMessage != null) {
            final OemResponse response = (OemResponse) inputMessage.obj;
            handleResponse(response);
        }
        else {
            Log.e("OemHandler", "handleMessage got a null input message");
        }
    }

    public abstract void handleResponse(final OemResponse response);
}
