/*
 * Holds one indexing request: the action plus the package, source name and source type it targets;
 * Lombok generates accessors, equality, a builder and an all-fields constructor.
 */
package com.amazon.tv.settings.v2.search.index;

import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.search.models.IndexAction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/* Wrapper object for incoming indexing requests */
@Data
@Builder
@AllArgsConstructor
public class IndexRequest {
    private IndexAction indexAction;
    private String packageName;
    private String sourceName;
    private SourceType sourceType;
}
