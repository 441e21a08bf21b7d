package com.amazon.tv.settings.v2.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.Pair;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.amazon.identity.auth.device.SimpleSqliteQuery;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.database.SettingsDatabase;
import com.amazon.tv.settings.v2.database.searchtable.Converters;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintDao;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintDao_Impl;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntityWithMatchInfo;
import com.amazon.tv.settings.v2.search.models.DefaultSearchHint;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Provides methods to search for and get search hints stored in the database.
 */
public final class SettingsSearchHintManager {

    public static final String TAG = Utils.getSafeTag("SettingsSearchHintManager");

    public static final Integer EMPTY_COUNT = Integer.valueOf(0);

    /**
     * List of metadata column -> importance for ranking
     */
    public static final ImmutableList<Pair<String, Double>> COLUMN_RELEVANCE = ImmutableList.of(
            new Pair<>("title", 7D),
            new Pair<>("tags", 3D),
            new Pair<>("description", 1D));

    /** Provides access and update to Room Persistent Storage */
    public final SearchHintDao searchHintDao = SettingsDatabase.getInstance().getSearchHintDao();

    /** Used to resolve the deep link intents of search hints */
    public final Context applicationContext = SettingsApplication.sInstance.getApplicationContext();

    /**
     * Queries for all {@code DefaultSearchHint} in {@code defaultSearchHintsList} and returns
     * a list of {@code SearchHintEntity} from the database.
     *
     * @param defaultSearchHintList the list of {@code DefaultSearchHint} to query for
     *
     * @return a list of {@code SearchHintEntity} for those {@code DefaultSearchHint} in
     * {@code defaultSearchHintsList} that are present, null if the given list is empty
     */
    public final ArrayList<SearchHintEntity> getDefaultSearchHints(
            List<DefaultSearchHint> defaultSearchHintList) {
        if (defaultSearchHintList.isEmpty()) {
            // An empty list gives null rather than an empty list, because a WHERE clause with no
            // conditions would not be valid SQL; callers must check for null.
            return null;
        }
        StringBuilder queryString = new StringBuilder("SELECT * FROM search_hints" + " WHERE ");
        for (int i = 0; i < defaultSearchHintList.size(); ++i) {
            if (i > 0) {
                queryString.append(" OR ");
            }
            // Single quotes are doubled so the values stay inside their SQL string literals
            queryString.append("(search_hint_id = '");
            queryString.append(String.valueOf(defaultSearchHintList.get(i).getId()).replace("'", "''"));
            queryString.append("' AND supplier = '");
            queryString.append(String.valueOf(defaultSearchHintList.get(i).getSupplier()).replace("'", "''"));
            queryString.append("')");
        }
        SimpleSqliteQuery idsQuery = new SimpleSqliteQuery(queryString.toString());
        RoomDatabase database = ((SearchHintDao_Impl) searchHintDao).__db;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, idsQuery, false);
        List<SearchHintEntity> searchHintEntityList;
        try {
            searchHintEntityList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                searchHintEntityList.add(SearchHintDao_Impl
                        .__entityCursorConverter_comAmazonTvSettingsV2DatabaseSearchtableSearchHintEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        // The key joins id and supplier with no separator, so id "ab" with supplier "c" and id "a"
        // with supplier "bc" share the key "abc" and the later row wins.
        Map<String, SearchHintEntity> resultsHashMap = new HashMap<>();
        for (SearchHintEntity entity : searchHintEntityList) {
            resultsHashMap.put(entity.getSearchHintId() + entity.getSupplier(), entity);
        }
        // Results follow the order of the requested list, not the database order; requested hints
        // with no stored row are left out.
        ArrayList<SearchHintEntity> defaultHints = new ArrayList<>();
        for (DefaultSearchHint defaultHint : defaultSearchHintList) {
            String key = defaultHint.getId() + defaultHint.getSupplier();
            if (resultsHashMap.containsKey(key)) {
                defaultHints.add(resultsHashMap.get(key));
            }
        }
        return defaultHints;
    }

    /**
     * Queries for all {@link SearchHintEntity}s matching the provided search query.
     *
     * @param query the query made by user
     *
     * @return list of {@link SearchHintEntity} ranked by search relevance (best matches first)
     */
    public final List<SearchHintEntity> searchPattern(String query) {
        // The trailing asterisk makes the full-text MATCH a prefix search, so "wi" also matches
        // "wifi". A null query throws here, so the null branch below is never reached.
        String queryWithWildcard = query.concat("*");
        RoomSQLiteQuery matchQuery = RoomSQLiteQuery.acquire(
                "SELECT search_hint_id, data_source_type, title, description, deep_link_action, deep_link_action_string_extras, tags, supplier, matchinfo(\"search_hints\",'pcnalx') as match_info FROM search_hints WHERE search_hints MATCH ?", 1);
        if (queryWithWildcard == null) {
            matchQuery.bindNull(1);
        } else {
            matchQuery.bindString(1, queryWithWildcard);
        }
        RoomDatabase database = ((SearchHintDao_Impl) searchHintDao).__db;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, matchQuery, false);
        List<SearchHintEntityWithMatchInfo> searchHintEntityWithMatchInfo;
        try {
            int searchHintIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "search_hint_id");
            int dataSourceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data_source_type");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int deepLinkActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deep_link_action");
            int deepLinkActionStringExtrasIndex =
                    CursorUtil.getColumnIndexOrThrow(cursor, "deep_link_action_string_extras");
            int tagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            int supplierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supplier");
            int matchInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "match_info");
            searchHintEntityWithMatchInfo = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SearchHintEntity entity;
                // A row with only null entity columns yields no entity
                if (cursor.isNull(searchHintIdIndex) && cursor.isNull(dataSourceTypeIndex)
                        && cursor.isNull(titleIndex) && cursor.isNull(descriptionIndex)
                        && cursor.isNull(deepLinkActionIndex) && cursor.isNull(deepLinkActionStringExtrasIndex)
                        && cursor.isNull(tagsIndex) && cursor.isNull(supplierIndex)) {
                    entity = null;
                } else {
                    entity = new SearchHintEntity();
                    entity.setSearchHintId(cursor.getString(searchHintIdIndex));
                    entity.setDataSourceType(Converters.toSourceType(cursor.getString(dataSourceTypeIndex)));
                    entity.setTitle(cursor.getString(titleIndex));
                    entity.setDescription(cursor.getString(descriptionIndex));
                    entity.setDeepLinkAction(cursor.getString(deepLinkActionIndex));
                    entity.setDeepLinkActionStringExtras(
                            Converters.toMap(cursor.getString(deepLinkActionStringExtrasIndex)));
                    entity.setTags(Converters.toList(cursor.getString(tagsIndex)));
                    entity.setSupplier(cursor.getString(supplierIndex));
                }
                SearchHintEntityWithMatchInfo entityWithMatchInfo = new SearchHintEntityWithMatchInfo();
                entityWithMatchInfo.setMatchInfo(cursor.getBlob(matchInfoIndex));
                entityWithMatchInfo.setSearchHintEntity(entity);
                searchHintEntityWithMatchInfo.add(entityWithMatchInfo);
            }
        } finally {
            cursor.close();
            // The pooled query is released only after the cursor is closed, and in both cases even
            // when reading a row throws.
            matchQuery.release();
        }
        ArrayList<Pair<SearchHintEntity, Double>> searchHintEntityWithRelevance = new ArrayList<>();
        for (SearchHintEntityWithMatchInfo entityWithMatchInfo : searchHintEntityWithMatchInfo) {
            double relevance = 0;
            // Without match info the relevance stays zero
            if (entityWithMatchInfo.getMatchInfo() != null) {
                // MatchInfo result is read as little-endian ints
                IntBuffer matchInfoBuffer =
                        ByteBuffer.wrap(entityWithMatchInfo.getMatchInfo())
                                .order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                // The blob length must be a multiple of four bytes; trailing bytes that do not
                // fill a whole int are dropped.
                int matchInfo[] = new int[matchInfoBuffer.remaining()];
                matchInfoBuffer.get(matchInfo);
                for (Pair<String, Double> pair : COLUMN_RELEVANCE) {
                    // The match info columns follow the SELECT column order, so a name missing
                    // from SELECT_COLUMN_ORDERING gives index -1 and reads the wrong slots.
                    int matchInfoColumnIndex =
                            SearchHintEntity.SELECT_COLUMN_ORDERING.indexOf(pair.first);
                    // Each column adds its BM25 score times its weight, so a hit in the title
                    // counts seven times as much as the same hit in the description.
                    relevance += calculateWeightedBM25Rank(
                            matchInfo, matchInfoColumnIndex, pair.second);
                }
            }
            searchHintEntityWithRelevance.add(
                    new Pair<>(entityWithMatchInfo.getSearchHintEntity(), relevance));
        }
        // Highest relevance first; rows with equal relevance keep their query order, because
        // List.sort is stable.
        searchHintEntityWithRelevance.sort(
                Comparator.comparing((Pair<SearchHintEntity, Double> pair) -> pair.second).reversed());
        return searchHintEntityWithRelevance.stream().map(pair -> pair.first)
                .collect(Collectors.toList());
    }

    /** Deletes every stored search hint and returns the number of rows removed. */
    public final int deleteAllHints() {
        final SearchHintDao_Impl dao = (SearchHintDao_Impl) searchHintDao;
        final SupportSQLiteStatement stmt = dao.__preparedStmtOfDeleteAllSearchHints.acquire();
        try {
            return executeDelete(dao.__db, stmt);
        } finally {
            dao.__preparedStmtOfDeleteAllSearchHints.release(stmt);
        }
    }

    /**
     * Deletes the hints whose supplier starts with {@code supplier} (or, with {@code exactMatch},
     * equals it), ignoring case; returns the number of rows removed.
     */
    public final int deleteHintsMatchingSupplierPrefixIgnoringCase(String supplier, boolean exactMatch) {
        final SearchHintDao_Impl dao = (SearchHintDao_Impl) searchHintDao;
        if (exactMatch) {
            final SupportSQLiteStatement stmt =
                    dao.__db.compileStatement("DELETE FROM search_hints WHERE supplier = ? COLLATE NOCASE");
            try {
                stmt.bindString(1, supplier);
                return executeDelete(dao.__db, stmt);
            } finally {
                try {
                    stmt.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to close statement", e);
                }
            }
        }
        final SupportSQLiteStatement stmt = dao.__preparedStmtOfDeleteSearchHintsMatchingSupplierPrefix.acquire();
        try {
            stmt.bindString(1, supplier);
            return executeDelete(dao.__db, stmt);
        } finally {
            dao.__preparedStmtOfDeleteSearchHintsMatchingSupplierPrefix.release(stmt);
        }
    }

    private static int executeDelete(RoomDatabase db, SupportSQLiteStatement stmt) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final int deleted = stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the hints of one supplier ({@code packageName/sourceIdentifier}) with the valid,
     * flattened {@code searchHints}; returns (stored count, ignored count).
     */
    public final Pair<Integer, Integer> storeSearchHintsForSupplier(String packageName,
            String sourceIdentifier, SourceType sourceType, List<SearchHint> searchHints) {
        final String supplier = packageName + "/" + sourceIdentifier;
        final ArrayList<SearchHint> flatHints = new ArrayList<>();
        final Integer ignored = validateFilterAndFlattenHints(searchHints, flatHints);
        final SearchHintToEntityFunction toEntity =
                new SearchHintToEntityFunction(this, sourceType, supplier);
        final List<SearchHintEntity> entities = new ArrayList<>();
        for (SearchHint hint : flatHints) {
            entities.add((SearchHintEntity) toEntity.apply(hint));
        }
        final SearchHintDao_Impl dao = (SearchHintDao_Impl) searchHintDao;
        dao.__db.beginTransaction();
        try {
            deleteHintsMatchingSupplierPrefixIgnoringCase(supplier, true);
            dao.__insertionAdapterOfSearchHintEntity.insert(entities);
            dao.__db.setTransactionSuccessful();
        } finally {
            dao.__db.endTransaction();
        }
        return new Pair<>(entities.size(), ignored);
    }

    /**
     * Validates all SearchHint objects and their children, adds the valid ones to the flattened
     * list and returns the count of disabled, invalid or duplicate hints.
     */
    public final Integer validateFilterAndFlattenHints(List<SearchHint> searchHints,
            ArrayList<SearchHint> searchHintList) {
        // Disabled, invalid and duplicate hints each add one to the count, and so do invalid hints
        // found among children.
        Integer invalidCount = EMPTY_COUNT;
        if (searchHints == null) {
            return invalidCount;
        }
        Set<String> usedIdSet = new HashSet<>();
        for (SearchHint hint : searchHints) {
            // A disabled hint is skipped with all of its children, and the children are not
            // counted.
            if (!hint.isEnabled()) {
                invalidCount = invalidCount + 1;
                continue;
            }
            boolean isValid = true;
            if (hint.getId().isEmpty()) {
                Log.e(TAG, "Hint id is empty for hint: " + hint.getId());
                isValid = false;
            } else if (!hint.getId().matches("^[a-zA-Z0-9_-]*$")) {
                Log.e(TAG, "Hint id consists of invalid characters: " + hint.getId());
                isValid = false;
            } else if (hint.getTitle().isEmpty()) {
                Log.e(TAG, "Hint title is empty for hint: " + hint.getId());
                isValid = false;
            } else if (hint.getDeepLinkAction().isEmpty()) {
                Log.e(TAG, "Hint deepLinkAction doesn't resolve to an activity: " + hint.getId());
                isValid = false;
            } else if (!Utils.getResolvableIntentForSearchHint(applicationContext, hint).isPresent()) {
                Log.e(TAG, "Hint deepLinkAction is not a valid intent: " + hint.getId());
                isValid = false;
            }
            if (!isValid) {
                invalidCount = invalidCount + 1;
                continue;
            }
            // The id set is local to one call, so the same id at two nesting levels is not caught
            // as a duplicate.
            if (usedIdSet.contains(hint.getId())) {
                Log.e(TAG, "Duplicate Id - " + hint.getId() + " found.");
                invalidCount = invalidCount + 1;
                continue;
            }
            usedIdSet.add(hint.getId());
            searchHintList.add(hint); // flatten search hints
            // Children are added straight after their parent, giving depth-first pre-order in the
            // flat list.
            invalidCount = validateFilterAndFlattenHints(hint.getChildren(), searchHintList) + invalidCount;
            // Children are cleared once flattened, so every entry in the flat list has no
            // children.
            hint.setChildren(null);
        }
        return invalidCount;
    }

    /**
     * Weighted variant of the Okapi BM25 full-text search rank algorithm, calculated from
     * the match info of a full-text match with PCNALX parameters.
     *
     * @param fts3MatchInfo result of a full-text match when supplying PCNALX parameters
     * @param column column index from result buffer, that BM25 relevance is calculated for
     * @param weight importance of this column over others
     */
    private static double calculateWeightedBM25Rank(int[] fts3MatchInfo, int column,
            double weight) {
        // k1/b parameters of BM25
        // Increasing b increases penalty for longer documents
        final double k1 = 1.2;
        // Worked example, with equal lengths, rlc 1, 10 docs and 1 doc holding the phrase:
        // 2.2*1/(1.2+1) * ln(9.5/1.5+1), which is about 1.99.
        final double b = 0.75;

        // Buffer layout: phrase count, column count, row count, average length per column,
        // length per column of this row, then 3 values per phrase and column
        final int x = 3;
        final int phraseCount = fts3MatchInfo[0];
        final int columnCount = fts3MatchInfo[1];
        double numDocs = fts3MatchInfo[2];
        // With x at 3, the average lengths start at index 3 and this row's lengths at 3 plus
        // columnCount.
        double avgLength = fts3MatchInfo[x + column];
        double docLength = fts3MatchInfo[x + columnCount + column];
        double rank = 0;
        for (int phraseCtr = 0; phraseCtr < phraseCount; phraseCtr++) {
            // Each phrase and column has three ints: hits in this row, hits in all rows and rows
            // with a hit. Only the first and third are used.
            final int idxPx = x + (2 * columnCount);
            int rlc = fts3MatchInfo[idxPx  + (phraseCtr * 3 * columnCount) + (column * 3) + 0];
            int docsWithPhrase = fts3MatchInfo[idxPx  + (phraseCtr * 3 * columnCount) +
                    (column * 3) + 2];
            // 2.2 is k1 + 1
            rank += 2.2 * rlc / ((docLength / avgLength * b + (1 - b)) * k1 + rlc) *
                    Math.log((numDocs - docsWithPhrase + 0.5) / (docsWithPhrase + 0.5) + 1.0);
        }
        // Avoid NaN ranks messing up comparing
        if (Double.isNaN(rank)) {
            // An average length of zero gives 0/0, which is NaN; a NaN relevance would make the
            // descending sort inconsistent.
            rank = 0;
        }
        return rank * weight;
    }
}
