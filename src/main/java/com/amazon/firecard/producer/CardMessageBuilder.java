package com.amazon.firecard.producer;

import android.os.Message;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SyncUtils;

import java.nio.ByteBuffer;

/**
 * The {@link CardMessageBuilder} class is a message builder for card messages. It is accessed by
 * the {@link CardProducerClient} to get all cards related information.
 *
 */
public abstract class CardMessageBuilder {
    /**
     * Logging tag.
     */
    private static final String TAG = FireLog.getTag(CardMessageBuilder.class);

    /**
     * Operation code.
     */
    public final int opCode;

    /**
     * Producer ID.
     */
    public final String producerId;

    /**
     * Creates message with the op code and producer ID.
     *
     * @param opCode The op code for the client.
     * @param producerId The producer ID.
     */
    public CardMessageBuilder(final int opCode, final String producerId) {
        // Both values are fixed at construction; subclasses receive them again as arguments to
        // buildMessage.
        this.opCode = opCode;
        this.producerId = producerId;
    }

    /**
     * Computes hash, as the four big-endian bytes that {@link SyncUtils#loadSyncHash} reads back as an int.
     */
    public byte[] getHash() {
        return ByteBuffer.allocate(4).putInt(SyncUtils.generateHash(opCode, producerId, null)).array();
    }

    /**
     * Constructs the message.
     *
     * @param opCode The operation of the message associated with the builder.
     * @param producerId The producer ID to be associated with the message that is built.
     *
     * @return The new message.
     */
    public abstract Message buildMessage(int opCode, String producerId);
}
