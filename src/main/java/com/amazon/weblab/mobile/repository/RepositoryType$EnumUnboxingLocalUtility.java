package com.amazon.weblab.mobile.repository;

/**
 * Shrinker-merged helper for enums turned into ints (value = ordinal + 1, 0 = null); here the
 * weblab repository type (1 file, 2 lazy file, 3 flatbuffer file).
 */
public final class RepositoryType$EnumUnboxingLocalUtility {
    private RepositoryType$EnumUnboxingLocalUtility() {
    }

    /** The name of a repository type, as Enum.name() would give it; a null value (0) throws. */
    public static String name$1(final int value) {
        switch (value) {
            case 1:
                return "FILE";
            case 2:
                return "LAZY_FILE";
            case 3:
                return "FLAT_BUFFER";
            default:
                throw new NullPointerException("name() on a null enum value");
        }
    }
}
