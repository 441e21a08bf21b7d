/*
 * Creates threads named from a fixed base name plus a running counter, all placed in one thread
 * group, non-daemon and at minimum priority.
 */
package com.amazon.tv.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory class which allows the naming of threads for debugging and testing.
 * Threads are created as non-daemon threads with minimum priority.
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final String mName;
    private final ThreadGroup mGroup;
    private final int mThreadPriority;

    public NamedThreadFactory(String name) {
        mName = name;
        SecurityManager securityManager = System.getSecurityManager();
        // The group is fixed at construction: the security manager's group if one is installed,
        // otherwise the constructing thread's group.
        mGroup = (securityManager != null) ?
                securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        mThreadPriority = Thread.MIN_PRIORITY;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // The counter starts at 1 and is atomic, so concurrent calls still get distinct names such
        // as "Name #1" and "Name #2".
        String threadName = mName + " #" + mThreadNumber.getAndIncrement();
        // A stack size of 0 asks for the platform default; daemon status and priority are reset
        // afterwards because a new thread inherits both from the thread that creates it.
        Thread thread = new Thread(mGroup, runnable, threadName, 0);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != mThreadPriority) {
            thread.setPriority(mThreadPriority);
        }
        return thread;
    }
}
