package com.amazon.firecard.producer;

import android.os.Message;

/**
 * Builds Messages that can be sent to the Card Exchange service
 */
interface MessageBuilder {

    Message build();
}
