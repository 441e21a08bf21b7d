/*
 * Callback run when configuration loading ends, given the manager or, for one listener, null.
 */
package com.amazon.tv.config;

public interface ILoadListener {
    void onLoadCompleted(IConfigManager iConfigManager);
}
