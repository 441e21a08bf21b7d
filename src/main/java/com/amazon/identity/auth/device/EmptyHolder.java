/*
 * Declares a final class with no members of its own.
 */
package com.amazon.identity.auth.device;

public final class EmptyHolder {
}
