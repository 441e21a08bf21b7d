package com.amazon.weblab.mobile.repository;

import com.amazon.identity.auth.device.AppSessionConfig;

import java.io.IOException;

/**
 * IStorage interface. It describes method set to
 * store and retrieve storage entity.
 */
public interface IStorage {

    /**
     * Reads entity from storage.
     */
    public AppSessionConfig readBackup() throws IOException, RuntimeException;

    /**
     * Writes entity to storage.
     */
    public void writeBackup(AppSessionConfig storageEntity) throws IOException, RuntimeException;
}
