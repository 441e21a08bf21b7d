/*
 * Holds a SQL string and an optional array of arguments, and binds each argument to a
 * SupportSQLiteProgram by its runtime type when bindTo is called. The array is kept in a
 * Serializable field and cast back to Object[] in both bindTo and getArgCount. Both of those
 * methods treat a null array as zero arguments.
 */
package com.amazon.identity.auth.device;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;

import java.io.Serializable;

/**
 * A SQL query with optional bind arguments that are bound to the program by their type.
 */
public final class SimpleSqliteQuery implements SupportSQLiteQuery {
    /**
     * Typed as Serializable but holds only an Object[] or null, since those are the only values
     * the two constructors assign.
     */
    public final Serializable bindArgs;
    public final String sql;

    /**
     * The bind arguments are stored as given; bindTo binds them in order.
     */
    public SimpleSqliteQuery(final Object[] pRegError, final String pSql) {
        super();
        this.bindArgs = pRegError;
        this.sql = pSql;
    }

    @Override
    public void bindTo(final SupportSQLiteProgram callback) {
        final Object[] bindData = (Object[]) this.bindArgs;
        if (bindData != null) {
            // SQLite parameters are 1-based, so element i binds at i + 1; for example {"x", null,
            // true} gives bindString(1, "x"), bindNull(2), bindLong(3, 1).
            for (int i = 0, n = bindData.length; i < n; ++i) {
                final Object obj = bindData[i];
                if (null == obj) {
                    callback.bindNull(i + 1);
                } else if (obj instanceof byte[]) {
                    callback.bindBlob(i + 1, (byte[]) obj);
                } else if (obj instanceof Float) {
                    // Float has no bind method of its own and is widened to double.
                    callback.bindDouble(i + 1, (Float) obj);
                } else if (obj instanceof Double) {
                    callback.bindDouble(i + 1, (Double) obj);
                } else if (obj instanceof Long) {
                    callback.bindLong(i + 1, (Long) obj);
                } else if (obj instanceof Integer) {
                    // Integer, Short and Byte all widen to a 64-bit long bind.
                    callback.bindLong(i + 1, (Integer) obj);
                } else if (obj instanceof Short) {
                    callback.bindLong(i + 1, (Short) obj);
                } else if (obj instanceof Byte) {
                    callback.bindLong(i + 1, (Byte) obj);
                } else if (obj instanceof String) {
                    callback.bindString(i + 1, (String) obj);
                } else if (obj instanceof Boolean) {
                    // Booleans are stored as 1 or 0.
                    callback.bindLong(i + 1, ((Boolean) obj) ? 1L : 0L);
                } else {
                    // Any other type, such as a Date, ends the loop with the 1-based position in
                    // the message; arguments before it have already been bound.
                    throw new IllegalArgumentException(
                        "Cannot bind " + obj + " at index " + (i + 1) + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                }
            }
        }
    }

    @Override
    public int getArgCount() {
        // Counts from the same array that bindTo walks, so the two agree; a query built from SQL
        // alone reports 0.
        return this.bindArgs == null ? 0 : ((Object[]) this.bindArgs).length;
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    public SimpleSqliteQuery(final String pSql) {
        super();
        this.sql = pSql;
        this.bindArgs = null;
    }

}
