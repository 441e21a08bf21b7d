/*
 * Models one row of the search hint table and names its columns. Five fields are treated as
 * required (searchHintId, dataSourceType, title, deepLinkAction, supplier): their setters, their
 * builder methods and the private constructor throw NullPointerException on null. Description,
 * extras and tags may be null. The public no-argument constructor starts every field at null and
 * is used by the cursor converter, which fills the fields through the setters. Entities are
 * usually built with builder(), whose build() passes everything to the checking constructor.
 * Equality and hashing cover all eight fields.
 */
package com.amazon.tv.settings.v2.database.searchtable;

import com.amazon.tv.settings.search.SourceType;
import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Map;

public final class SearchHintEntity {
    /**
     * Column name constants; the cursor converter looks up COLUMN_SEARCH_HINT_ID through this
     * class and uses the other names as literals.
     */
    static final String COLUMN_DATA_SOURCE_TYPE = "data_source_type";
    static final String COLUMN_DEEP_LINK_ACTION = "deep_link_action";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_SEARCH_HINT_ID = "search_hint_id";
    static final String COLUMN_SUPPLIER = "supplier";
    static final String COLUMN_TAGS = "tags";
    static final String COLUMN_TITLE = "title";
    /**
     * Seven of the column names in insert order, without deep_link_action_string_extras.
     */
    public static final ImmutableList<String> SELECT_COLUMN_ORDERING = ImmutableList.of(COLUMN_SEARCH_HINT_ID, COLUMN_DATA_SOURCE_TYPE, COLUMN_TITLE, COLUMN_DESCRIPTION, COLUMN_DEEP_LINK_ACTION, COLUMN_TAGS, COLUMN_SUPPLIER);
    /**
     * The fields are public, so direct writes skip the null checks that the setters and builder
     * apply.
     */
    public SourceType dataSourceType;
    public String deepLinkAction;
    public Map<String, String> deepLinkActionStringExtras;
    public String description;
    public String searchHintId;
    public String supplier;
    public List<String> tags;
    public String title;

    /**
     * Checks required fields in the order searchHintId, dataSourceType, title, deepLinkAction,
     * supplier, and the first null one names itself in the exception. For example, a builder with
     * only title set fails with "searchHintId is marked non-null but is null". Only when all five
     * are non-null are the fields assigned.
     */
    private SearchHintEntity(final String searchHintId, final SourceType dataSourceType, final String title, final String description, final String deepLinkAction, final Map<String, String> deepLinkActionStringExtras, final List<String> tags, final String supplier) {
        if (searchHintId == null) {
            throw new NullPointerException("searchHintId is marked non-null but is null");
        } else if (dataSourceType == null) {
            throw new NullPointerException("dataSourceType is marked non-null but is null");
        } else if (title == null) {
            throw new NullPointerException("title is marked non-null but is null");
        } else if (deepLinkAction == null) {
            throw new NullPointerException("deepLinkAction is marked non-null but is null");
        } else if (supplier != null) {
            this.searchHintId = searchHintId;
            this.dataSourceType = dataSourceType;
            this.title = title;
            this.description = description;
            this.deepLinkAction = deepLinkAction;
            this.deepLinkActionStringExtras = deepLinkActionStringExtras;
            this.tags = tags;
            this.supplier = supplier;
        } else {
            throw new NullPointerException("supplier is marked non-null but is null");
        }
    }

    @SuppressFBWarnings(justification = "generated code")
    public SearchHintEntity() {
    }

    @SuppressFBWarnings(justification = "generated code")
    public static SearchHintEntityBuilder builder() {
        return new SearchHintEntityBuilder();
    }

    @SuppressFBWarnings(justification = "generated code")
    public boolean canEqual(final Object other) {
        return other instanceof SearchHintEntity;
    }

    @Override // java.lang.Object
    @SuppressFBWarnings(justification = "generated code")
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SearchHintEntity)) {
            return false;
        }
        SearchHintEntity other = (SearchHintEntity) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String this$searchHintId = getSearchHintId();
        String other$searchHintId = other.getSearchHintId();
        if (this$searchHintId == null ? other$searchHintId != null : !this$searchHintId.equals(other$searchHintId)) {
            return false;
        }
        SourceType this$dataSourceType = getDataSourceType();
        SourceType other$dataSourceType = other.getDataSourceType();
        if (this$dataSourceType == null ? other$dataSourceType != null : !this$dataSourceType.equals(other$dataSourceType)) {
            return false;
        }
        String this$title = getTitle();
        String other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) {
            return false;
        }
        String this$description = getDescription();
        String other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description)) {
            return false;
        }
        String this$deepLinkAction = getDeepLinkAction();
        String other$deepLinkAction = other.getDeepLinkAction();
        if (this$deepLinkAction == null ? other$deepLinkAction != null : !this$deepLinkAction.equals(other$deepLinkAction)) {
            return false;
        }
        Map<String, String> this$deepLinkActionStringExtras = getDeepLinkActionStringExtras();
        Map<String, String> other$deepLinkActionStringExtras = other.getDeepLinkActionStringExtras();
        if (this$deepLinkActionStringExtras == null ? other$deepLinkActionStringExtras != null : !this$deepLinkActionStringExtras.equals(other$deepLinkActionStringExtras)) {
            return false;
        }
        List<String> this$tags = getTags();
        List<String> other$tags = other.getTags();
        if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags)) {
            return false;
        }
        String this$supplier = getSupplier();
        String other$supplier = other.getSupplier();
        return this$supplier == null ? other$supplier == null : this$supplier.equals(other$supplier);
    }

    @SuppressFBWarnings(justification = "generated code")
    public SourceType getDataSourceType() {
        return this.dataSourceType;
    }

    @SuppressFBWarnings(justification = "generated code")
    public String getDeepLinkAction() {
        return this.deepLinkAction;
    }

    @SuppressFBWarnings(justification = "generated code")
    public Map<String, String> getDeepLinkActionStringExtras() {
        return this.deepLinkActionStringExtras;
    }

    @SuppressFBWarnings(justification = "generated code")
    public String getDescription() {
        return this.description;
    }

    @SuppressFBWarnings(justification = "generated code")
    public String getSearchHintId() {
        return this.searchHintId;
    }

    @SuppressFBWarnings(justification = "generated code")
    public String getSupplier() {
        return this.supplier;
    }

    @SuppressFBWarnings(justification = "generated code")
    public List<String> getTags() {
        return this.tags;
    }

    @SuppressFBWarnings(justification = "generated code")
    public String getTitle() {
        return this.title;
    }

    @Override // java.lang.Object
    @SuppressFBWarnings(justification = "generated code")
    public int hashCode() {
        String $searchHintId = getSearchHintId();
        int result = $searchHintId == null ? 43 : $searchHintId.hashCode();
        SourceType $dataSourceType = getDataSourceType();
        int result2 = ((result + 59) * 59) + ($dataSourceType == null ? 43 : $dataSourceType.hashCode());
        String $title = getTitle();
        int result3 = (result2 * 59) + ($title == null ? 43 : $title.hashCode());
        String $description = getDescription();
        int result4 = (result3 * 59) + ($description == null ? 43 : $description.hashCode());
        String $deepLinkAction = getDeepLinkAction();
        int result5 = (result4 * 59) + ($deepLinkAction == null ? 43 : $deepLinkAction.hashCode());
        Map<String, String> $deepLinkActionStringExtras = getDeepLinkActionStringExtras();
        int result6 = (result5 * 59) + ($deepLinkActionStringExtras == null ? 43 : $deepLinkActionStringExtras.hashCode());
        List<String> $tags = getTags();
        int result7 = (result6 * 59) + ($tags == null ? 43 : $tags.hashCode());
        String $supplier = getSupplier();
        return (result7 * 59) + ($supplier != null ? $supplier.hashCode() : 43);
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setDataSourceType(final SourceType dataSourceType) {
        if (dataSourceType != null) {
            this.dataSourceType = dataSourceType;
            return;
        }
        throw new NullPointerException("dataSourceType is marked non-null but is null");
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setDeepLinkAction(final String deepLinkAction) {
        if (deepLinkAction != null) {
            this.deepLinkAction = deepLinkAction;
            return;
        }
        throw new NullPointerException("deepLinkAction is marked non-null but is null");
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setDeepLinkActionStringExtras(final Map<String, String> deepLinkActionStringExtras) {
        this.deepLinkActionStringExtras = deepLinkActionStringExtras;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setDescription(final String description) {
        this.description = description;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setSearchHintId(final String searchHintId) {
        if (searchHintId != null) {
            this.searchHintId = searchHintId;
            return;
        }
        throw new NullPointerException("searchHintId is marked non-null but is null");
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setSupplier(final String supplier) {
        if (supplier != null) {
            this.supplier = supplier;
            return;
        }
        throw new NullPointerException("supplier is marked non-null but is null");
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setTags(final List<String> tags) {
        this.tags = tags;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setTitle(final String title) {
        if (title != null) {
            this.title = title;
            return;
        }
        throw new NullPointerException("title is marked non-null but is null");
    }

    @Override // java.lang.Object
    @SuppressFBWarnings(justification = "generated code")
    public String toString() {
        return "SearchHintEntity(searchHintId=" + getSearchHintId() + ", dataSourceType=" + getDataSourceType() + ", title=" + getTitle() + ", description=" + getDescription() + ", deepLinkAction=" + getDeepLinkAction() + ", deepLinkActionStringExtras=" + getDeepLinkActionStringExtras() + ", tags=" + getTags() + ", supplier=" + getSupplier() + ")";
    }

    @SuppressFBWarnings(justification = "generated code")
    public static final class SearchHintEntityBuilder {
        @SuppressFBWarnings(justification = "generated code")
        private SourceType dataSourceType;
        @SuppressFBWarnings(justification = "generated code")
        private String deepLinkAction;
        @SuppressFBWarnings(justification = "generated code")
        private Map<String, String> deepLinkActionStringExtras;
        @SuppressFBWarnings(justification = "generated code")
        private String description;
        @SuppressFBWarnings(justification = "generated code")
        private String searchHintId;
        @SuppressFBWarnings(justification = "generated code")
        private String supplier;
        @SuppressFBWarnings(justification = "generated code")
        private List<String> tags;
        @SuppressFBWarnings(justification = "generated code")
        private String title;

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder() {
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntity build() {
            return new SearchHintEntity(this.searchHintId, this.dataSourceType, this.title, this.description, this.deepLinkAction, this.deepLinkActionStringExtras, this.tags, this.supplier);
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder dataSourceType(final SourceType dataSourceType) {
            if (dataSourceType != null) {
                this.dataSourceType = dataSourceType;
                return this;
            }
            throw new NullPointerException("dataSourceType is marked non-null but is null");
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder deepLinkAction(final String deepLinkAction) {
            if (deepLinkAction != null) {
                this.deepLinkAction = deepLinkAction;
                return this;
            }
            throw new NullPointerException("deepLinkAction is marked non-null but is null");
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder deepLinkActionStringExtras(final Map<String, String> deepLinkActionStringExtras) {
            this.deepLinkActionStringExtras = deepLinkActionStringExtras;
            return this;
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder description(final String description) {
            this.description = description;
            return this;
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder searchHintId(final String searchHintId) {
            if (searchHintId != null) {
                this.searchHintId = searchHintId;
                return this;
            }
            throw new NullPointerException("searchHintId is marked non-null but is null");
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder supplier(final String supplier) {
            if (supplier != null) {
                this.supplier = supplier;
                return this;
            }
            throw new NullPointerException("supplier is marked non-null but is null");
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder tags(final List<String> tags) {
            this.tags = tags;
            return this;
        }

        @SuppressFBWarnings(justification = "generated code")
        public SearchHintEntityBuilder title(final String title) {
            if (title != null) {
                this.title = title;
                return this;
            }
            throw new NullPointerException("title is marked non-null but is null");
        }

        @Override // java.lang.Object
        @SuppressFBWarnings(justification = "generated code")
        public String toString() {
            StringBuilder append = new StringBuilder().append("SearchHintEntity.SearchHintEntityBuilder(searchHintId=").append(this.searchHintId).append(", dataSourceType=").append(this.dataSourceType).append(", title=").append(this.title).append(", description=").append(this.description).append(", deepLinkAction=").append(this.deepLinkAction).append(", deepLinkActionStringExtras=").append(this.deepLinkActionStringExtras).append(", tags=").append(this.tags).append(", supplier=");
            return append.append(this.supplier).append(")").toString();
        }
    }
}
