/*
 * Empty interface under which RestoreSettingsTask holds its completion callback.
 */
package com.amazon.tv.easyupgradeclientlib.restore;

public interface RestoreCallback {
}
