/*
 * Maps a SearchHint (passed as Object and cast) to a SearchHintEntity row, stamping each row with
 * the source type and supplier fixed at construction, so one instance converts every hint of a
 * single supplier.
 */
package com.amazon.tv.settings.v2.search;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity;

import java.util.function.Function;

public final class SearchHintToEntityFunction implements Function {
    public final SettingsSearchHintManager manager;
    public final SourceType sourceType;
    /**
     * Copied unchanged into every built entity's supplier column.
     */
    public final String supplier;

    public SearchHintToEntityFunction(SettingsSearchHintManager manager,
            SourceType sourceType, String supplier) {
        this.manager = manager;
        this.sourceType = sourceType;
        this.supplier = supplier;
    }

    @Override
    public final Object apply(Object obj) {
        SearchHint hint = (SearchHint) obj;
        // An empty extras map is stored as null rather than as an empty map.
        return SearchHintEntity.builder().searchHintId(hint.getId()).dataSourceType(this.sourceType).title(hint.getTitle())
                .description(hint.getDescription()).deepLinkAction(hint.getDeepLinkAction())
                .deepLinkActionStringExtras(hint.getDeepLinkActionStringExtras().isEmpty() ? null
                        : hint.getDeepLinkActionStringExtras()).tags(hint.getTags()).supplier(this.supplier).build();
    }
}
