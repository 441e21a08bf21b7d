/*
 * Describes a search index source read from a static JSON file in a package. The stored name keeps
 * any extension, while getJsonName, and so getId, see it without a trailing ".json".
 */
package com.amazon.tv.settings.v2.search.models;

import com.amazon.tv.settings.search.SourceType;

import java.util.Optional;

public final class SearchPackageIndex$JsonPackageInfo extends SearchPackageIndex$SearchIndexPackageInfo {

    public String jsonName;

    public SearchPackageIndex$JsonPackageInfo() {
        super(SourceType.STATIC_JSON);
    }

    @Override
    public final Optional<String> getId() {
        // The check runs on the stripped name, so a jsonName of exactly ".json" strips to empty
        // and yields no id.
        if (getPackageName() != null && !getPackageName().isEmpty() &&
                getJsonName() != null && !getJsonName().isEmpty() &&
                getSourceType() != SourceType.UNKNOWN) {
            return Optional.of(getPackageName() + "/" + getJsonName() + "/" + getSourceType());
        }

        return Optional.empty();
    }

    // Returns the JSON name without a trailing ".json" extension.
    public final String getJsonName() {
        if (jsonName == null) {
            return null;
        }

        // The dot is escaped and the match is anchored at the end, so "settings.json" becomes
        // "settings", "a.json.json" becomes "a.json", and "jsonfile" is unchanged.
        return jsonName.replaceFirst("\\.json$", "");
    }

    public void setJsonName(final String jsonName) {
        this.jsonName = jsonName;
    }
}
