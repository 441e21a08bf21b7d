/*
 * Holds a non-null Android Context and returns it directly from getAndroidContext. The
 * ContentResolver comes from an abstract hook, which subclasses implement and which receives the
 * stored context.
 */
package com.amazon.firecard.producer.context;

import android.content.ContentResolver;
import android.content.Context;

import java.util.Objects;

public abstract class AndroidProducerContext implements ProducerContext {

    private final Context context;

    public AndroidProducerContext( Context context ) {
        // A null context fails here with NullPointerException rather than later in the getters.
        this.context = Objects.requireNonNull( context );
    }

    @Override
    public final Context getAndroidContext() {
        return this.context;
    }

    @Override
    public final ContentResolver getContentResolver() {
        return getContentResolver( this.context );
    }

    /**
     * Returns the ContentResolver to use for the given context.
     */
    protected abstract ContentResolver getContentResolver( Context context );
}
