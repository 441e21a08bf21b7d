/*
 * Carries a Callback across a Parcel by parcelling only a Messenger. The wrapper built around a
 * real callback owns a main-looper Handler, while a copy read back from a Parcel holds only the
 * Messenger and forwards onSuccess and onError to it as messages. The original callback therefore
 * runs on the main thread of the process that built the wrapper, whichever thread or process
 * reports.
 */
package com.amazon.identity.auth.device.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.api.Callback;

/**
 * A Callback that can travel in an Intent to a screen (of this or another process): the side that
 * made it keeps the callback behind a Messenger; the side that reads it from the Intent reports
 * through the Messenger, and the result reaches the callback on the main thread.
 */
public final class RemoteCallbackWrapper implements Callback, Parcelable {
    private static final int WHAT_SUCCESS = 1;
    private static final int WHAT_ERROR = 2;

    private final Messenger messenger;

    public RemoteCallbackWrapper(final Callback callback) {
        this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A wrapper built around a null callback still accepts reports and drops them.
                if (callback == null) {
                    return;
                }
                if (msg.what == WHAT_SUCCESS) {
                    callback.onSuccess(msg.getData());
                } else if (msg.what == WHAT_ERROR) {
                    callback.onError(msg.getData());
                }
            }
        });
    }

    /**
     * This copy has no callback of its own; its calls go back through the Messenger to the side
     * that made it.
     */
    private RemoteCallbackWrapper(Parcel in) {
        this.messenger = Messenger.readMessengerOrNullFromParcel(in);
    }

    @Override
    public void onSuccess(Bundle result) {
        send(WHAT_SUCCESS, result);
    }

    @Override
    public void onError(Bundle errorBundle) {
        send(WHAT_ERROR, errorBundle);
    }

    private void send(int what, Bundle data) {
        if (messenger == null) {
            return;
        }
        Message message = Message.obtain(null, what);
        // A null result becomes an empty bundle, so the callback always receives a non-null
        // Bundle.
        message.setData(data != null ? data : new Bundle());
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Logger.error("RemoteCallbackWrapper", "The caller of the flow is gone", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Messenger.writeMessengerOrNullToParcel(messenger, dest);
    }

    public static final Creator<RemoteCallbackWrapper> CREATOR = new Creator<RemoteCallbackWrapper>() {
        @Override
        public RemoteCallbackWrapper createFromParcel(Parcel in) {
            return new RemoteCallbackWrapper(in);
        }

        @Override
        public RemoteCallbackWrapper[] newArray(int size) {
            return new RemoteCallbackWrapper[size];
        }
    };
}
