package com.amazon.storage.rro.status;

/**
 * PersistentStatusWriter represents an object which is responsible for writing to a persistent
 * source that keeps track of the status of RRO Installation.
 */
public interface PersistentStatusWriter {

}
