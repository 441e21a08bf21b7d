package com.amazon.identity.auth.device;

/**
 * Styleable holder. lbVerticalGridView: the attributes a vertical grid reads, in
 * index order: 0 column width (a dimension or layout size), 1 number of columns.
 */
public final class VerticalGridViewStyleable {
    public static final int[] lbVerticalGridView = {android.R.attr.columnWidth, android.R.attr.numColumns};

    private VerticalGridViewStyleable() {
    }
}
