package com.amazon.tv.util;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A parameterizable cache for common QualifiedResource use-cases.
 */
public final class QualifiedStringResourceCache extends QualifiedResourceCache<String>
{
    /**
     * Holds String values only. Lookup and caching come from QualifiedResourceCache.
     */
    public QualifiedStringResourceCache(@NonNull final Context context)
    {
        super(context);
    }

}
