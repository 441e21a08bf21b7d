package com.amazon.tv.settings.v2.search;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity;

import java.util.function.Function;

/**
 * Maps a SearchHint to a SearchHintEntity, using one source type and one supplier fixed when the
 * function is created.
 */
public final /* synthetic */ class SettingsSearchHintManager$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ SettingsSearchHintManager f$0;
    /**
     * The source type stored on every entity built by this function.
     */
    public final /* synthetic */ SourceType f$1;
    /**
     * The supplier stored on every entity built by this function.
     */
    public final /* synthetic */ String f$2;

    public /* synthetic */ SettingsSearchHintManager$$ExternalSyntheticLambda0(SettingsSearchHintManager manager,
            SourceType sourceType, String supplier) {
        this.f$0 = manager;
        this.f$1 = sourceType;
        this.f$2 = supplier;
    }

    @Override
    public final /* synthetic */ Object apply(Object obj) {
        SearchHint hint = (SearchHint) obj;
        // Empty string extras are stored as null instead of an empty map.
        return SearchHintEntity.builder().searchHintId(hint.getId()).dataSourceType(this.f$1).title(hint.getTitle())
                .description(hint.getDescription()).deepLinkAction(hint.getDeepLinkAction())
                .deepLinkActionStringExtras(hint.getDeepLinkActionStringExtras().isEmpty() ? null
                        : hint.getDeepLinkActionStringExtras()).tags(hint.getTags()).supplier(this.f$2).build();
    }
}
