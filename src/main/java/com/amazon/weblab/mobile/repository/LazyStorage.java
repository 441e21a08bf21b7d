package com.amazon.weblab.mobile.repository;

import com.amazon.identity.auth.device.AppSessionConfig;

import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;

/**
 * File storage that first finds the stored app version straight in the bytes, and parses the
 * whole file only when it is there: a backup without one is treated as unreadable.
 */
public final class LazyStorage extends FileStorage {

    public LazyStorage(final String directory, final String fileName) {
        super(directory, fileName);
    }

    @Override
    public AppSessionConfig readBackup() throws IOException, RuntimeException {
        if (!mFile.exists()) {
            throw new IOException();
        }
        final byte[] data = Files.readAllBytes(mFile.toPath());
        try {
            BytesUtils.getRangeOfStringValue(data, LazyJSONKeys.APP_VERSION, 0, data.length - 1);
        } catch (JSONException e) {
            throw new IOException("Backup has no readable app version", e);
        }
        return super.readBackup();
    }
}
