/*
 * Empty interface; RestoreSettingsTask casts EUClientLib's restore client from it to
 * EURestoreHandler.
 */
package com.amazon.tv.easyupgradeclientlib.restore;

public interface RestoreHandler {
}
