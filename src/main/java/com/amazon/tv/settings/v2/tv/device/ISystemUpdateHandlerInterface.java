/*
 * Lets a holder expose its SystemUpdateHandler to code that only knows this interface.
 */
package com.amazon.tv.settings.v2.tv.device;

public interface ISystemUpdateHandlerInterface {
    SystemUpdateHandler getSystemUpdateHandler();
}
