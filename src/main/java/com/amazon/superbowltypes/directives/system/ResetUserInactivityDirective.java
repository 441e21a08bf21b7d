/*
 * Directive with no fields: Jackson serializes it through EmptySerializer as {}, while provideName
 * and provideNamespace return its fixed name and namespace strings.
 */
package com.amazon.superbowltypes.directives.system;

import com.amazon.superbowltypes.EmptySerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Reset user inactivity directive.
 */
@JsonSerialize(using = EmptySerializer.class)
public class ResetUserInactivityDirective {
    private static final String NAMESPACE = "System";
    private static final String NAME = "ResetUserInactivity";

    public String provideName() {
        return NAME;
    }

    public String provideNamespace() {
        return NAMESPACE;
    }
}
