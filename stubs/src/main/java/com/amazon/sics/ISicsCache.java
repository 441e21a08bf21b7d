/*
 * Stand-in for the shared image cache service client (com.amazon.sics): the image cache: images by
 * file, changes grouped in transactions, and images by state.
 */
package com.amazon.sics;

public interface ISicsCache {
    ISicsImage get(IFileIdentifier fileIdentifier) throws SicsException;

    void startTransaction(String name) throws SicsException;

    void commitTransaction() throws SicsException;

    ISicsConfig getConfig();

    Iterable<ISicsImage> query(SicsOperationProgress progress, SicsImageState state) throws SicsNotReadyException;
}
