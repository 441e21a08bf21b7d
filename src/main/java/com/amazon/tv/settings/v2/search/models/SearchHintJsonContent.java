package com.amazon.tv.settings.v2.search.models;

import android.util.Log;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Generated;
import lombok.NonNull;

@Data
@JsonDeserialize(using = SearchHintJsonContent.SearchHintJsonContentDeserializer.class)
public final class SearchHintJsonContent {
    public static final String TAG = Utils.getSafeTag(SearchHintJsonContent.class.getSimpleName());
    @NonNull
    private Integer version;

    @NonNull
    private Integer schemaVersion;

    @NonNull
    private List<SearchHint> searchHints;

    public static final class SearchHintJsonContentDeserializer extends JsonDeserializer {

        @SuppressFBWarnings(justification = "generated code")
        @Generated
        public SearchHintJsonContentDeserializer() {
        }

        public static ArrayList<SearchHint> deserializeSearchHints(JsonNode hintsNode) {
            ArrayList<SearchHint> hints = new ArrayList<>();
            if (hintsNode != null && hintsNode instanceof ArrayNode) {

                Iterator<JsonNode> hintsElements = hintsNode.elements();
                while (hintsElements.hasNext()) {
                    JsonNode hintNode = hintsElements.next();
                    try {
                        SearchHint hint = deserializeSearchHint(hintNode);
                        hints.add(hint);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while parsing static json hint, ignoring it.", e);
                    }

                }
            }

            return hints;
        }

        public static SearchHint deserializeSearchHint(JsonNode hintNode) {
            SearchHint.SearchHintBuilder hintBuilder = new SearchHint.SearchHintBuilder();
            hintBuilder.id(hintNode.get("id").asText());
            hintBuilder.title(hintNode.get("title").asText());
            hintBuilder
                    .description(hintNode.get("description") != null ? hintNode.get("description").asText() : null);
            hintBuilder.deepLinkAction(hintNode.get("deepLinkAction").asText());
            hintBuilder
                    .enabled(hintNode.get("enabled") == null || hintNode.get("enabled").asBoolean());

            JsonNode tagsNode = hintNode.get("tags");
            if (tagsNode != null && tagsNode instanceof ArrayNode) {
                ArrayList<String> tags = new ArrayList<>();
                Iterator<JsonNode> tagsElements = tagsNode.elements();
                while (tagsElements.hasNext()) {
                    JsonNode tagNode = tagsElements.next();
                    tags.add(tagNode.asText());
                }
                hintBuilder.tags(tags);
            }

            JsonNode childrenNode = hintNode.get("children");
            if (childrenNode != null && childrenNode instanceof ArrayNode) {
                ArrayList<SearchHint> children = deserializeSearchHints(childrenNode);
                hintBuilder.children(children);
            }

            JsonNode deepLinkActionStringExtrasNode = hintNode.get("deepLinkActionStringExtras");
            if (deepLinkActionStringExtrasNode != null && deepLinkActionStringExtrasNode
                    instanceof ObjectNode) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, String> map = mapper.convertValue(deepLinkActionStringExtrasNode,
                            new TypeReference<Map<String, String>>() {
                            });
                    if (map != null) {
                        hintBuilder.deepLinkActionStringExtras(map);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse deepLinkActionStringExtras");
                }
            }

            return hintBuilder.build();
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JacksonException {
            JsonNode rootNode = (JsonNode) jp.getCodec().readTree(jp);

            Integer version = rootNode.get("version").asInt();
            Integer schemaVersion = rootNode.get("schemaVersion").asInt();

            ArrayList<SearchHint> searchHints = deserializeSearchHints(
                    rootNode.get("searchHints"));
            return new SearchHintJsonContent(version, schemaVersion, searchHints);
        }
    }
}
