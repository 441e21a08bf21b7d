/*
 * Describes the index of packages whose settings can be searched: two version numbers and a list
 * of per-package entries. Jackson chooses the concrete entry class from each entry's "sourceType"
 * value. "static_json" maps to JsonPackageInfo, which names a JSON file, and
 * "dynamic_data_provider" maps to DataProviderServicePackageInfo, which names a service class.
 * With EXISTING_PROPERTY the same value is also bound to the sourceType field.
 */
package com.amazon.tv.settings.v2.search.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class SearchPackageIndex {
    private static final String DYNAMIC_DATA_PROVIDER_SOURCE_TYPE_VALUE = "dynamic_data_provider";
    private static final String STATIC_JSON_SOURCE_TYPE_VALUE = "static_json";

    @Data
    @JsonSubTypes({@JsonSubTypes.Type(name = STATIC_JSON_SOURCE_TYPE_VALUE, value = JsonPackageInfo.class),
                   @JsonSubTypes.Type(name = DYNAMIC_DATA_PROVIDER_SOURCE_TYPE_VALUE,
                                      value = DataProviderServicePackageInfo.class)})
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "sourceType", include = JsonTypeInfo.As.EXISTING_PROPERTY)
    public static abstract class SearchIndexPackageInfo {
        // JSON uses the lowercase @JsonProperty names, but Java code sees the constant names.
        public enum SourceType {
            @JsonProperty(STATIC_JSON_SOURCE_TYPE_VALUE)
            STATIC_JSON,

            @JsonProperty(DYNAMIC_DATA_PROVIDER_SOURCE_TYPE_VALUE)
            DYNAMIC_DATA_PROVIDER,
        }

        // Each subclass passes its fixed type here, so an entry built in code already has the
        // right sourceType.
        public SearchIndexPackageInfo(final SourceType sourceType) {
            this.sourceType = sourceType;
        }

        @JsonProperty(value = "packageName")
        private String packageName;

        @JsonProperty(value = "enabled")
        private boolean enabled;

        @JsonProperty(value = "sourceType")
        private SourceType sourceType;

        public String getId() {
            // Uses the enum's name, not its JSON value: package "pkg" with STATIC_JSON gives
            // "pkg-STATIC_JSON".
            return packageName + "-" + sourceType;
        }
    }

    @Getter
    @Setter
    public static class JsonPackageInfo extends SearchIndexPackageInfo {
        @JsonProperty(value = "jsonName")
        private String jsonName;

        public JsonPackageInfo() {
            super(SourceType.STATIC_JSON);
        }
    }

    @Getter
    @Setter
    public static class DataProviderServicePackageInfo extends SearchIndexPackageInfo {
        @JsonProperty(value = "dataProviderServiceClassName")
        private String dataProviderServiceClassName;

        public DataProviderServicePackageInfo() {
            super(SourceType.DYNAMIC_DATA_PROVIDER);
        }
    }

    @JsonProperty(value = "schemaVersion")
    private Integer schemaVersion;

    @JsonProperty(value = "version")
    private Integer version;

    /**
     * Starts as an empty list, so an index without this key has no entries instead of null.
     */
    @JsonProperty(value = "searchIndexPackageInfo")
    private List<SearchIndexPackageInfo> searchIndexPackageInfoList = new ArrayList<>();
}
