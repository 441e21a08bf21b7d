/*
 * Enter-key handler, bound to its owning KeyboardActionHandler through outer.super().
 */
package com.amazon.tv.input;

public final class EnterActionHandler
    extends KeyboardActionHandler.CustomActionHandler
{
    EnterActionHandler(KeyboardActionHandler outer)
    {
        outer.super();
    }
}
