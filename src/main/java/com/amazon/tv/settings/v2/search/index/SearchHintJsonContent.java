/*
 * Turns a JSON tree into a SearchHintJsonContent made of two integer version fields and a list of
 * SearchHint objects. Jackson calls deserialize, which reads the whole tree and passes the
 * "searchHints" array to deserializeSearchHints. That method builds each element with
 * deserializeSearchHint, which calls deserializeSearchHints again for any "children" array, so
 * nested hints come out as a tree as deep as the JSON.
 */
package com.amazon.tv.settings.v2.search.index;

import com.amazon.tv.settings.search.SearchHint;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
@JsonDeserialize(using = SearchHintJsonContent.SearchHintJsonContentDeserializer.class)
public class SearchHintJsonContent {

    public static class SearchHintJsonContentDeserializer extends JsonDeserializer<SearchHintJsonContent> {

        private SearchHint deserializeSearchHint(final JsonNode node) {
            // id, title, deepLink and enabled are read without null checks, so a hint object
            // missing any of them throws NullPointerException; only description may be absent, and
            // then it becomes null.
            SearchHint.SearchHintBuilder searchHintBuilder = new SearchHint.SearchHintBuilder().id(node.get("id").asText())
                    .title(node.get("title").asText())
                    .description(node.get("description") != null ? node.get("description").asText() : null)
                    .deepLink(node.get("deepLink").asText())
                    .enabled(node.get("enabled").asBoolean());
            // Process tags
            JsonNode tagsNode = node.get("tags");
            // A missing or non-array "tags" value is skipped and the builder's tags are left
            // unset; each array element is converted with asText.
            if (tagsNode != null && tagsNode instanceof ArrayNode) {
                List<String> tags = new ArrayList<>();
                for (Iterator<JsonNode> iter = tagsNode.elements(); iter.hasNext(); ) {
                    final JsonNode tagNode = iter.next();
                    tags.add(tagNode.asText());
                }
                searchHintBuilder.tags(tags);
            }
            // Process children(deserialize children recursively)
            JsonNode childrenNode = node.get("children");
            if (childrenNode != null && childrenNode instanceof ArrayNode) {
                // A "children" array is parsed by the same method as the top-level list, so one
                // recursion level is used per nesting level.
                final List<SearchHint> children = deserializeSearchHints(childrenNode);
                searchHintBuilder.children(children);
            }

            return searchHintBuilder.build();
        }

        @NonNull
        private List<SearchHint> deserializeSearchHints(final JsonNode hintsNode) {
            final List<SearchHint> hints = new ArrayList<>();
            // A null or non-array node gives an empty list instead of null, which keeps the
            // @NonNull return contract.
            if (hintsNode != null && hintsNode instanceof ArrayNode) {
                for (Iterator<JsonNode> searchHintIter = hintsNode.elements(); searchHintIter.hasNext(); ) {
                    final JsonNode node = searchHintIter.next();
                    hints.add(deserializeSearchHint(node));
                }
            }
            return hints;
        }

        @Override
        public SearchHintJsonContent deserialize(JsonParser jsonParser,
                                                 DeserializationContext deserializationContext) throws IOException {
            JsonNode node = jsonParser.getCodec().readTree(jsonParser);
            // A missing "version" or "schemaVersion" key makes get return null, so asInt throws
            // NullPointerException.
            Integer version = node.get("version").asInt();
            Integer schemaVersion = node.get("schemaVersion").asInt();

            //Process searchHints
            List<SearchHint> searchHints = deserializeSearchHints(node.get("searchHints"));
            return new SearchHintJsonContent(version, schemaVersion, searchHints);
        }
    }

    @NonNull
    private Integer version;
    @NonNull
    private Integer schemaVersion;
    @NonNull
    private List<SearchHint> searchHints;
}
