/*
 * Gives producer code its Android context and that context's content resolver.
 */
package com.amazon.firecard.producer.context;

import android.content.ContentResolver;
import android.content.Context;

public interface ProducerContext {

    Context getAndroidContext();

    ContentResolver getContentResolver();
}
