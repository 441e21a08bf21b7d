/*
 * A single shared instance holding a list of listeners that are told when the user navigates.
 */
package com.amazon.tv.util;

import java.util.ArrayList;

public final class UserNavigationTracker {
    public static final UserNavigationTracker sInstance = new UserNavigationTracker();
    public final ArrayList<OnUserNavigatedListener> mListeners = new ArrayList<>();

    public interface OnUserNavigatedListener {
        void onUserNavigated();
    }
}
