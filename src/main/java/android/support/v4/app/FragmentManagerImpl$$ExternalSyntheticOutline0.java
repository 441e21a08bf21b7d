package android.support.v4.app;

import android.util.Log;

/**
 * Shrinker-outlined helper: logs the concatenation of two strings at info level.
 */
public final class FragmentManagerImpl$$ExternalSyntheticOutline0 {
    private FragmentManagerImpl$$ExternalSyntheticOutline0() {
    }

    public static void m(final String prefix, final String value, final String tag) {
        Log.i(tag, prefix + value);
    }
}
