/*
 * Immutable outcome of one install or uninstall attempt on a named package.
 */
package com.amazon.storage.rro.client.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public final class PackageActionResult {
    public final String packageName;
    public final PackageActionType actionType;
    public final PackageActionStatus actionStatus;
    public final String message;
}
