/*
 * Listener command sent after each load delivery; it drops the device argument and calls
 * onUpdateFinished.
 */
package com.amazon.tv.settings.v2.tv.devices;

public final class UpdateFinishedCommand implements ControllerManagerLoader.ListenerCommands {
    @Override
    public final void execute(ControllerManagerLoader.ControllerManagerListener controllerManagerListener, Device device) {
        controllerManagerListener.onUpdateFinished();
    }
}
