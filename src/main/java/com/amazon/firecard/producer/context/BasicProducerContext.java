/*
 * Adapts an Android Context to ProducerContext, returning the context itself and its content
 * resolver; the constructor rejects a null context with a NullPointerException.
 */
package com.amazon.firecard.producer.context;

import android.content.ContentResolver;
import android.content.Context;

import java.util.Objects;

public final class BasicProducerContext implements ProducerContext {

    public final Context context;

    public BasicProducerContext(Context context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public final Context getAndroidContext() {
        return context;
    }

    @Override
    public final ContentResolver getContentResolver() {
        return context.getContentResolver();
    }
}
