/*
 * Declares one migration step applied to a given SQLite database.
 */
package com.amazon.identity.auth.device;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseMigration
{
	public void migrate(SQLiteDatabase database);
}
