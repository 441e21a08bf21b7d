package com.amazon.tv.input;

/**
 * The only handler listed in mHandlers, so it answers key code 66.
 */
public final class KeyboardActionHandler$1
    extends KeyboardActionHandler.CustomActionHandler
{
    KeyboardActionHandler$1(KeyboardActionHandler outer)
    {
        // Binds this inner-class instance to the given enclosing handler.
        outer.super();
    }
}
