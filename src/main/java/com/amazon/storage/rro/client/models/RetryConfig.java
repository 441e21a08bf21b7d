/*
 * Immutable retry settings, namely a retry count and a base backoff in milliseconds.
 */
package com.amazon.storage.rro.client.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Configuration for retry behavior.
 */
@Getter
@Builder
@AllArgsConstructor
public final class RetryConfig {
    public final int maxRetries;
    public final int baseBackoffTimeMs;
}
