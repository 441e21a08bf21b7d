/*
 * Outcome of a package action, where FAILED_NO_RETRY marks a failure not to retry.
 */
package com.amazon.storage.rro.client.models;

public enum PackageActionStatus {
    FAILED,
    FAILED_NO_RETRY,
    SUCCESS
}
