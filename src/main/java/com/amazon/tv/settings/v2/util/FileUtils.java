package com.amazon.tv.settings.v2.util;

import android.content.Context;

import com.amazon.tv.settings.v2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the bundled settings search index config (raw resource) as text.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The bundled search index package config JSON; read failures become unchecked. */
    public static String readJSONFromRaw(Context context) {
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.settings_search_index_package_configs)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Error while reading the resource: " + e);
        }
    }
}
