/*
 * Base record for a package's search index entry: a package name, an enabled flag that defaults to
 * true, and a source type that subclasses fix through the constructor. Here getId returns empty,
 * and subclasses override it to build a key.
 */
package com.amazon.tv.settings.v2.search.models;

import com.amazon.tv.settings.search.SourceType;

import java.util.Optional;

import lombok.Data;

@Data
public class SearchPackageIndex$SearchIndexPackageInfo {

    public String packageName;
    public boolean enabled = true;
    public final SourceType sourceType;

    public Optional<String> getId() {
        return Optional.empty();
    }

    public SearchPackageIndex$SearchIndexPackageInfo(final SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public boolean canEqual(final Object other) {
        return other instanceof SearchPackageIndex$SearchIndexPackageInfo;
    }

    @Override
    public String toString() {
        // Lists only the base fields, so subclass fields such as the JSON name do not appear.
        return "SearchPackageIndex.SearchIndexPackageInfo(packageName=" + getPackageName() + ", enabled=" + isEnabled()
                + ", sourceType=" + getSourceType() + ")";
    }
}
