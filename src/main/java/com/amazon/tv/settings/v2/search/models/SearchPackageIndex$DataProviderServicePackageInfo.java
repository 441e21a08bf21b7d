/*
 * Describes a search index source served by a data provider service class in some package, with
 * the source type fixed to the dynamic data provider kind by the constructor.
 */
package com.amazon.tv.settings.v2.search.models;

import com.amazon.tv.settings.search.SourceType;

import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class SearchPackageIndex$DataProviderServicePackageInfo extends SearchPackageIndex$SearchIndexPackageInfo {

    public String dataProviderServiceClassName;

    public SearchPackageIndex$DataProviderServicePackageInfo() {
        super(SourceType.DYNAMIC_DATA_PROVIDER);
    }

    @Override
    public final Optional<String> getId() {
        // All three parts must be non-empty. A package "p" and class "S" give "p/S/" followed by
        // the source type's string form. A missing part gives an empty Optional.
        if (getPackageName() != null && !getPackageName().isEmpty() &&
                getDataProviderServiceClassName() != null && !getDataProviderServiceClassName().isEmpty() &&
                getSourceType() != SourceType.UNKNOWN) {
            return Optional.of(getPackageName() + "/" + getDataProviderServiceClassName() + "/" + getSourceType());
        }

        return Optional.empty();
    }
}
