/*
 * Collects column definitions and table constraints in the order they are added and joins them
 * into one statement. For table "accounts", addColumn("id", "INTEGER") followed by
 * addConstraint("UNIQUE (id)") gives "CREATE TABLE accounts (id INTEGER, UNIQUE (id))". Names and
 * definitions are neither quoted nor checked.
 */
package com.amazon.identity.auth.device;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a CREATE TABLE statement from columns and table constraints.
 */
public final class TableBuilder {
    private final String mTable;
    private final List<String> mParts = new ArrayList<>();

    public TableBuilder(String table) {
        mTable = table;
    }

    public void addColumn(String name, String definition) {
        mParts.add(name + " " + definition);
    }

    public void addConstraint(String constraint) {
        mParts.add(constraint);
    }

    @Override
    public String toString() {
        return "CREATE TABLE " + mTable + " (" + String.join(", ", mParts) + ")";
    }
}
