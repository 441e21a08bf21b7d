package com.amazon.logica.ion;

import java.nio.file.Path;

/**
 * Resolves a string referring to a file or directory against a base path
 */
public final class PathResolver {
    /**
     * Resolves a path against a base directory.
     * @param path
     *  The path to a file or directory relative to the base directory
     * @param userDirectory
     *  The base directory
     * @return
     *  The result of {@link Path#resolve(String)} on the base directory.
     */
    public static Path resolve(final String path,
                               final Path userDirectory) {
        // Path.resolve returns the given path itself when it is absolute, and the base directory
        // when it is empty.
        return userDirectory.resolve(path);
    }
}
