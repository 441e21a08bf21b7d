package com.amazon.firecard.producer;

import android.os.Message;

/**
 * This class is a helper class for sending messages to the CDA service.
 */
public final class MessageRequest {
    /**
     * The message that should be sent to the CDA service.
     */
    public final Message msg;

    /**
     * Constructor for the request.
     *
     * @param msg The message to send.
     */
    public MessageRequest(final Message msg) {
        // The message is held as given and not copied.
        this.msg = msg;
    }
}
