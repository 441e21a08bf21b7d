package com.amazon.weblab.mobile.repository;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the directories repositories use, so two clients never share one.
 */
public final class RepositoryFactory {
    public static final Set<String> sFolder = Collections.synchronizedSet(new HashSet<String>());

    private RepositoryFactory() {
    }
}
