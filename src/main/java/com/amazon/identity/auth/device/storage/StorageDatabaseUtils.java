/*
 * Opens a writable database from an SQLiteOpenHelper, making up to three tries 50 ms apart and
 * rethrowing the last SQLiteException if every try fails.
 */
package com.amazon.identity.auth.device.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.amazon.identity.auth.device.Logger;

/**
 * Opens a store's database for writing, retrying a few times while another process holds it.
 */
public final class StorageDatabaseUtils {
    private static final int ATTEMPTS = 3;

    private StorageDatabaseUtils() {
    }

    public static SQLiteDatabase getWritableDatabase(SQLiteOpenHelper helper) {
        SQLiteException last = null;
        for (int i = 0; i < ATTEMPTS; i++) {
            try {
                return helper.getWritableDatabase();
            } catch (SQLiteException e) {
                last = e;
                Logger.warn("StorageDatabaseUtils", "Opening the database failed, retrying", e);
                SystemClock.sleep(50L);
            }
        }
        // last is never null here, because the loop only ends after catching an exception on each
        // of the three tries.
        throw last;
    }
}
