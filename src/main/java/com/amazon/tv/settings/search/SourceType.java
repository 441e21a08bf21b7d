/*
 * Kinds of search data source; Gson maps the snake_case JSON names onto the annotated constants.
 */
package com.amazon.tv.settings.search;

import com.google.gson.annotations.SerializedName;

public enum SourceType {

    UNKNOWN,

    @SerializedName("static_json")
    STATIC_JSON,

    @SerializedName("dynamic_data_provider")
    DYNAMIC_DATA_PROVIDER,

}
