// Small stand-in for the xUtils 2 class DbModel, written for this app (called members only): one
// row of a DbModelSelector query, keyed by the result column name exactly as SQLite reports it
// (for select("count(read)") the key is "count(read)").
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> values = new HashMap<String, String>();

    /** Used by DbUtils while reading the row. */
    public void add(String column, String value) {
        values.put(column, value);
    }

    /** The column's value as a long; 0 when it is missing, null or not a number. */
    public long getLong(String column) {
        String value = values.get(column);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
