package amazon.speech.util;

import android.util.Log;

/**
 * This Helper is a Helper for working with native libraries.
 */
public class NativeLibHelper {
    private static final String TAG = DebugUtil.getTag(DebugUtil.Module.UTL, NativeLibHelper.class);

    /**
     * Loads the given library, falling back to the ".AMAZON" variant if it cannot be loaded.
     *
     * @param libName the library name
     */
    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError ex) {
            Log.d(TAG, "Failed to load " + libName, ex);
            String withSuffix = libName + ".AMAZON";
            System.loadLibrary(withSuffix);
            Log.d(TAG, "Loaded fallback native lib: " + withSuffix);
        }
    }
}
