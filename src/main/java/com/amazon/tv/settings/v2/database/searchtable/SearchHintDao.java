/*
 * Declares no methods; SearchHintDao_Impl implements it.
 */
package com.amazon.tv.settings.v2.database.searchtable;

public interface SearchHintDao {
}
