/*
 * An empty abstract base type with no members or behaviour.
 */
package com.amazon.tv.util;

public abstract class SettingsBase {
}
