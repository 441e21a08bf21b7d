/*
 * Empty class with no fields or methods, so it has no behavior.
 */
package com.amazon.identity.mobi.common.utils;

public final class SystemWrapper {
}
