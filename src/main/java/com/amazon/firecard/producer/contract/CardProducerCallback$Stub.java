package com.amazon.firecard.producer.contract;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder for the callback the CDA calls back into a producer. It declares no callback methods: every transaction
 * falls through to {@link Binder#onTransact}.
 */
public abstract class CardProducerCallback$Stub extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.amazon.firecard.producer.contract.CardProducerCallback";

    public CardProducerCallback$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
