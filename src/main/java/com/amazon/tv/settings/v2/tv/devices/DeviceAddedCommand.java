/*
 * Listener command that ignores the device argument and calls onDeviceAdded on the given listener.
 */
package com.amazon.tv.settings.v2.tv.devices;

public final class DeviceAddedCommand implements ControllerManagerLoader.ListenerCommands {
    @Override
    public final void execute(ControllerManagerLoader.ControllerManagerListener controllerManagerListener, Device device) {
        controllerManagerListener.onDeviceAdded();
    }
}
