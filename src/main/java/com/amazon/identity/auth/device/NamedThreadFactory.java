/*
 * Creates threads named with a fixed prefix and a counter that starts at 1, e.g. worker#1 then
 * worker#2. The atomic counter keeps the numbers distinct across concurrent calls.
 */
package com.amazon.identity.auth.device;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory
{
    public final String mThreadName;
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    public NamedThreadFactory(String name)
    {
        this.mThreadName = name;
    }

    @Override
    public final Thread newThread(Runnable action)
    {
        return new Thread(action, String.format(Locale.US, "%s#%d", new Object[]{mThreadName, Integer.valueOf(threadCounter.getAndIncrement())}));
    }
}
