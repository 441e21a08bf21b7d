/*
 * Holds the prepared statements and the row converter for the search_hints table, all bound to one
 * database given to the constructor. Writing goes through the insertion adapter, which binds a
 * SearchHintEntity's eight fields in column order, storing the extras map as JSON and the tags as
 * one ";"-joined string. Two shared delete statements clear either every row or the rows whose
 * supplier starts with a bound prefix. Reading goes through the static cursor converter, which
 * reverses both encodings with Converters.toMap and Converters.toList, so the write format and
 * those readers must change together.
 */
package com.amazon.tv.settings.v2.database.searchtable;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.amazon.logica.ion.NonBlankTagPredicate;
import com.amazon.logica.ion.TagTrimFunction;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.database.SettingsDatabase;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class SearchHintDao_Impl implements SearchHintDao {
    /**
     * The database that every statement below is created against.
     */
    public final RoomDatabase __db;
    /**
     * Turns SearchHintEntity values into INSERT OR REPLACE executions through bind.
     */
    public final EntityInsertionAdapter<SearchHintEntity> __insertionAdapterOfSearchHintEntity;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAllSearchHints;
    /**
     * Takes one bound argument, the supplier prefix.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteSearchHintsMatchingSupplierPrefix;

    public SearchHintDao_Impl(SettingsDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSearchHintEntity = new EntityInsertionAdapter<SearchHintEntity>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, SearchHintEntity value) {
                if (value.getSearchHintId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getSearchHintId());
                }
                String _tmp = value.getDataSourceType().name();
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDescription());
                }
                if (value.getDeepLinkAction() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDeepLinkAction());
                }
                // A null or empty map is stored as NULL, so on read it comes back as an empty map;
                // {"k":"v"} is stored as the JSON text {"k":"v"}.
                String _tmp_1 = null;
                Map<String, String> _mapVal = value.getDeepLinkActionStringExtras();
                if (_mapVal != null && !_mapVal.isEmpty()) {
                    _tmp_1 = new Gson().toJson(_mapVal);
                }
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_1);
                }
                // Tags are written ";"-separated after filtering and mapping, matching the split
                // in toList.
                String _tmp_2 = null;
                // A null list, or one left empty after filtering, is stored as NULL, which toList
                // reads back as an empty list.
                List<String> _listVal = value.getTags();
                if (_listVal != null) {
                    List<String> userList = (List) _listVal.stream().filter(new NonBlankTagPredicate(2)).map(new TagTrimFunction(2)).collect(Collectors.toList());
                    if (!userList.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> it = userList.iterator();
                        // Puts ";" only between items, so ["a", "b", "c"] becomes "a;b;c" with no
                        // trailing separator.
                        if (it.hasNext()) {
                            while (true) {
                                String _item = it.next();
                                sb.append((CharSequence) _item);
                                if (!it.hasNext()) {
                                    break;
                                }
                                sb.append((CharSequence) ";");
                            }
                        }
                        _tmp_2 = sb.toString();
                    }
                }
                if (_tmp_2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_2);
                }
                if (value.getSupplier() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getSupplier());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // On a conflict with an existing row, OR REPLACE overwrites that row instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `search_hints` (`search_hint_id`,`data_source_type`,`title`,`description`,`deep_link_action`,`deep_link_action_string_extras`,`tags`,`supplier`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAllSearchHints = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                String _query = "DELETE FROM search_hints";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteSearchHintsMatchingSupplierPrefix = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // The bound value is a prefix: binding "abc" matches suppliers "abc" and "abcdef".
                // LIKE treats "%" and "_" inside the bound value as wildcards, and SQLite's LIKE
                // ignores ASCII case by default.
                String _query = "DELETE FROM search_hints WHERE supplier LIKE ? || '%'";
                return _query;
            }
        };
    }

    /**
     * Builds an entity from the cursor's current row; the caller must already have moved the
     * cursor onto a row. Columns are looked up by name, and getColumnIndex returns -1 for an
     * absent column, so a partial projection just leaves those fields null. A NULL in
     * searchHintId, title, deepLinkAction or supplier makes its setter throw NullPointerException.
     */
    public static SearchHintEntity __entityCursorConverter_comAmazonTvSettingsV2DatabaseSearchtableSearchHintEntity(Cursor cursor) {
        int _cursorIndexOfSearchHintId = cursor.getColumnIndex(SearchHintEntity.COLUMN_SEARCH_HINT_ID);
        int _cursorIndexOfDataSourceType = cursor.getColumnIndex("data_source_type");
        int _cursorIndexOfTitle = cursor.getColumnIndex("title");
        int _cursorIndexOfDescription = cursor.getColumnIndex("description");
        int _cursorIndexOfDeepLinkAction = cursor.getColumnIndex("deep_link_action");
        int _cursorIndexOfDeepLinkActionStringExtras = cursor.getColumnIndex("deep_link_action_string_extras");
        int _cursorIndexOfTags = cursor.getColumnIndex("tags");
        int _cursorIndexOfSupplier = cursor.getColumnIndex("supplier");
        SearchHintEntity item = new SearchHintEntity();
        if (_cursorIndexOfSearchHintId != -1) {
            String stringValue = cursor.getString(_cursorIndexOfSearchHintId);
            item.setSearchHintId(stringValue);
        }
        if (_cursorIndexOfDataSourceType != -1) {
            String stringValue2 = cursor.getString(_cursorIndexOfDataSourceType);
            // An unrecognised name becomes SourceType.UNKNOWN.
            SourceType _tmp = Converters.toSourceType(stringValue2);
            item.setDataSourceType(_tmp);
        }
        if (_cursorIndexOfTitle != -1) {
            String stringValue3 = cursor.getString(_cursorIndexOfTitle);
            item.setTitle(stringValue3);
        }
        if (_cursorIndexOfDescription != -1) {
            String stringValue4 = cursor.getString(_cursorIndexOfDescription);
            item.setDescription(stringValue4);
        }
        if (_cursorIndexOfDeepLinkAction != -1) {
            String stringValue5 = cursor.getString(_cursorIndexOfDeepLinkAction);
            item.setDeepLinkAction(stringValue5);
        }
        if (_cursorIndexOfDeepLinkActionStringExtras != -1) {
            String stringValue6 = cursor.getString(_cursorIndexOfDeepLinkActionStringExtras);
            // NULL or malformed JSON becomes an empty map.
            Map<String, String> _tmp_1 = Converters.toMap(stringValue6);
            item.setDeepLinkActionStringExtras(_tmp_1);
        }
        if (_cursorIndexOfTags != -1) {
            String stringValue7 = cursor.getString(_cursorIndexOfTags);
            // NULL becomes an empty list, not null.
            List<String> _tmp_2 = Converters.toList(stringValue7);
            item.setTags(_tmp_2);
        }
        if (_cursorIndexOfSupplier != -1) {
            String stringValue8 = cursor.getString(_cursorIndexOfSupplier);
            item.setSupplier(stringValue8);
        }
        return item;
    }
}
