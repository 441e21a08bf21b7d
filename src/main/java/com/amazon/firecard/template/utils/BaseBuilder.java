/*
 * Builders produce their object in two steps, create then validate, and build runs both in that
 * order.
 */
package com.amazon.firecard.template.utils;

public abstract class BaseBuilder<T, B extends BaseBuilder>
{

    public BaseBuilder()
    {
    }

    public abstract T create();

    public final T build()
        throws ValidationException
    {
        // If validate throws, the created object is dropped and the exception reaches the caller.
        T obj = create();
        validate(obj);
        return obj;
    }

    public abstract void validate(T obj)
        throws ValidationException;
}
