package com.amazon.weblab.mobile.repository;

import com.amazon.identity.auth.device.StorageEntity;

import java.io.IOException;

/**
 * IStorage interface. It describes method set to
 * store and retrieve storage entity.
 */
public interface IStorage {

    /**
     * Reads entity from storage.
     */
    public StorageEntity readBackup() throws IOException, RuntimeException;

    /**
     * Writes entity to storage.
     */
    public void writeBackup(StorageEntity storageEntity) throws IOException, RuntimeException;
}
