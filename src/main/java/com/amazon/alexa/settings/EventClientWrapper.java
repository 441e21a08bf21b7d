/*
 * Holds an EventClient created from the given context, plus a static field that can keep one
 * shared wrapper instance.
 */
package com.amazon.alexa.settings;

import amazon.speech.simclient.event.EventClient;

import android.content.Context;

public final class EventClientWrapper {
    public static EventClientWrapper sEventClientWrapper;
    public final EventClient mEventClient;

    public EventClientWrapper(Context context) {
        mEventClient = new EventClient(context);
    }
}
