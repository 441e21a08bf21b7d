/*
 * Holds one EventClient built from a context; callers fill the static field on first use and then
 * share it for sending Alexa events.
 */
package com.amazon.tv.settings.v2.alexa;

import amazon.speech.simclient.event.EventClient;

import android.content.Context;

public final class EventClientWrapper {
    public static EventClientWrapper sEventClientWrapper;
    public final EventClient mEventClient;

    public EventClientWrapper(Context context) {
        this.mEventClient = new EventClient(context);
    }
}
