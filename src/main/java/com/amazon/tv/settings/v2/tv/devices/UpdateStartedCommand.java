/*
 * Listener command that ignores the device argument and forwards only an onUpdateStarted call to
 * the listener.
 */
package com.amazon.tv.settings.v2.tv.devices;

public final class UpdateStartedCommand implements ControllerManagerLoader.ListenerCommands {
    @Override
    public final void execute(ControllerManagerLoader.ControllerManagerListener controllerManagerListener, Device device) {
        controllerManagerListener.onUpdateStarted();
    }
}
