/*
 * Defines a fixed set of string constants in one class that cannot be instantiated, so callers
 * share the same key spellings.
 */
package com.hcl.products.onetest.datasets.service.util;

public final class JournalConstants {
    /**
     * Package-private, yet it always throws, so any instantiation from within this package fails
     * at runtime.
     */
    JournalConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String DATA = "data";
    public static final String COLUMN_NAMES = "columns";
    public static final String INDEX_LIST = "index_list";
    public static final String FROM_ROW = "from";
    public static final String TO_ROW = "to";
    public static final String ORIGINAL_COLUMNS = "orig_col";
    public static final String ORIGINAL_ROWS = "orig_row";
    public static final String MODIFIED_ROWS = "mod_row";
    public static final String DELETED_ROWS = "del_row";
    public static final String MODIFIED_COLUMNS = "mod_col";
    public static final String ADDED_COLUMNS = "add_col";
}
