/*
 * Stand-in for the voice service utility library (amazon.speech.util.DebugUtil): log tags made of
 * a module name and a class name.
 */
package amazon.speech.util;

public final class DebugUtil {
    private DebugUtil() {
    }

    public enum Module {
        UTL
    }

    public static String getTag(Module module, Class<?> cls) {
        return module.name() + "." + cls.getSimpleName();
    }
}
