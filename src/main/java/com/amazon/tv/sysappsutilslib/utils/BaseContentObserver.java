package com.amazon.tv.sysappsutilslib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.amazon.tv.LauncherLibrary;

import java.util.ArrayList;

/**
 * Base ContentObserver implementation which extracts some commonly used logic in other content
 * observers.
 * In order to do that it contains:
 * <ul>
 *     <li>logic where does the ContentObserver operate</li>
 *     <li>what Uri is the ContentObserver registered to</li>
 *     <li>extraction logic to the value of the Uri</li>
 *     <li>cached value of the preference / content where ContentObserver is listening to</li>
 *     <li>logic how preference / content changes with old value and with the new one</li>
 *     <li>logic which informs all the listeners about preference / content change + cached value</li>
 * </ul>
 *
 * Whenever you want to collect data from content:// uri and observe notifications for it use
 * method getContentUri from this class. This method must be overriden in subclasses; its return
 * value is the Uri the observer is registered to.
 * Logic how to collect the data from this Uri should be implemented in fetchValue method.
 * Each instance starts its own worker thread.
 */
public abstract class BaseContentObserver<T> {

    // Logcat tags are limited to 23 characters.
    public final String mTag = getClass().getSimpleName().length() > 23 ?
            getClass().getSimpleName().substring(0, 23) :
            getClass().getSimpleName();
    /**
     * Guarded by this object's monitor; ListenerNotifier copies the list under that lock and
     * notifies the copy on the UI thread.
     */
    public final ArrayList<ContentChangedListener<T>> mListeners = new ArrayList<>();
    public final ContentResolver mContentResolver;

    /**
     * Written on the worker thread and read on the UI thread by ListenerNotifier; it stays null
     * until the first fetch posted by the constructor has run.
     */
    public T mCachedValue;
    // Handler to use for worker thread, such as for fetching data.
    public final Handler mWorkerHandler;
    // Handler to use for UI thread, such as for notifying listeners.
    public final Handler mUIHandler;

    public BaseContentObserver(Context context) {
        mContentResolver = context.getContentResolver();

        // One thread per instance, named after mTag, and it is never quit, so the worker lives as
        // long as the process.
        HandlerThread handlerThread = new HandlerThread(mTag);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        mWorkerHandler = new Handler(looper);
        mUIHandler = new Handler(Looper.getMainLooper());

        // getContentUri() is called from the constructor, before any subclass constructor body
        // runs, so it must not depend on subclass fields set there. Passing true also reports
        // changes to descendant URIs.
        mContentResolver.registerContentObserver(getContentUri(), true,
                new ContentObserver(mWorkerHandler) {
            @Override
            public final void onChange(boolean selfChange) {
                super.onChange(selfChange);
                invalidate();
            }
        });

        // The first fetch runs on the worker thread after registration, so a change arriving
        // meanwhile is queued behind it rather than lost.
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mCachedValue = fetchValue();
                LauncherLibrary.i(mTag, String.format("Initial value: %s", mCachedValue));
                // Listeners are always told the initial value, even when it is null.
                mUIHandler.post(new ListenerNotifier(BaseContentObserver.this));
            }
        });
    }

    /**
     * Returns the content URI you are observing for changes to.
     */
    public abstract Uri getContentUri();

    /**
     * Extracts the value from the content that you're observing for changes to. (Called after
     * @getContentUri() is observed for changes).
     */
    public abstract T fetchValue();

    /**
     * Adds a listener that will be notified of the observed preference' value changes.
     */
    public final synchronized void addContentChangedListener(ContentChangedListener<T> listener) {
        // A listener is stored once, by equals(), so adding it twice does not double
        // notifications.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener added with addContentChangedListener.
     */
    public final synchronized void removeContentChangedListener(ContentChangedListener<T> listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the cached value (null until the first fetch has run).
     */
    public final T getValue() {
        return mCachedValue;
    }

    /**
     * Invalidates cached value. New value will be fetched again.
     */
    public final void invalidate() {
        // All fetches go through the same single-thread handler, so reads and writes of
        // mCachedValue from fetches never overlap.
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                T oldValue = mCachedValue;
                mCachedValue = fetchValue();
                boolean receivedValueIsDifferentFromCached;

                // Null-aware comparison: null to null is no change, value to null is a change, and
                // otherwise equals() of the new value decides.
                if(mCachedValue != null) {
                    receivedValueIsDifferentFromCached = !mCachedValue.equals(oldValue);
                } else if(oldValue != null) {
                    // received value is null, but there was cached value
                    receivedValueIsDifferentFromCached = true;
                } else {
                    // cached and received values are NULL
                    receivedValueIsDifferentFromCached = false;
                }

                LauncherLibrary.i(mTag, String.format("invalidate -- content changed (%s) value (%s)",
                        receivedValueIsDifferentFromCached, mCachedValue));

                // Listeners hear only real changes; repeated notifications yielding an equal value
                // are dropped.
                if(receivedValueIsDifferentFromCached) {
                    mUIHandler.post(new ListenerNotifier(BaseContentObserver.this));
                }
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the watched setting changes.
     */
    public interface ContentChangedListener<T> {
        /**
         * Called when the content being observed changed.
         *
         * @param newValue The new value the content is set to.
         */
        public void onNewValue(T newValue);
    }
}
