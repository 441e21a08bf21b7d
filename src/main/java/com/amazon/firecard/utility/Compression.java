package com.amazon.firecard.utility;

import android.support.annotation.Nullable;
import android.support.v4.util.Pools;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * Simple class for compression of text into a byte array.
 */
public final class Compression {

    private static final String TAG = FireLog.getTag(Compression.class);

    private static final Pools.SynchronizedPool<Deflater> DEFLATER_POOL = new Pools.SynchronizedPool<>(4);

    /**
     * Compress text into a byte array.
     *
     * @param text The text to compress.
     * @return A byte array containing the compressed data, or null if the input text was null or
     *         empty.
     */
    @Nullable
    public static byte[] compress(@Nullable final String text) throws IOException
    {
        byte[] compressed = null;
        if ((text != null) && (text.isEmpty() == false))
        {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(text.length());
            try (final OutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
                gzipOutputStream.write(text.getBytes());
            }
            compressed = outputStream.toByteArray();
        }
        return compressed;
    }

}
