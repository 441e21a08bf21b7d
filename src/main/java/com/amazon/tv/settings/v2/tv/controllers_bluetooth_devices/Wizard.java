/*
 * Marker interface with no methods; PowerOutlet casts it to FindMyOOBEActivity.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

public interface Wizard {
}
