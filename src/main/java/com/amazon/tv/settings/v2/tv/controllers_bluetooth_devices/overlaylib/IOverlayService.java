/*
 * Empty marker type; holders cast it back to OverlayService before use.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

public interface IOverlayService {

}
