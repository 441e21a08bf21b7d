/*
 * Kinds of action that a PackageActionResult records.
 */
package com.amazon.storage.rro.client.models;

public enum PackageActionType {
    INSTALL,
    UNINSTALL
}
