// Small stand-in for the xUtils 2 class DbModelSelector, written for this app (called members
// only): a Selector whose result columns are the given expressions (e.g. "count(read)"), read back
// as DbModel rows by DbUtils.findDbModelFirst. The expressions are written into the SQL as given.
package com.lidroid.xutils.db.sqlite;

import java.util.List;

public class DbModelSelector {
    private final Selector selector;
    private final String[] columnExpressions;

    DbModelSelector(Selector selector, String[] columnExpressions) {
        this.selector = selector;
        this.columnExpressions = columnExpressions;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    /** The query text with '?' placeholders; the values are added to bindArgs. */
    public String toSql(boolean firstOnly, List<Object> bindArgs) {
        StringBuilder columns = new StringBuilder();
        if (columnExpressions == null || columnExpressions.length == 0) {
            columns.append('*');
        } else {
            for (int i = 0; i < columnExpressions.length; i++) {
                columns.append(i == 0 ? "" : ", ").append(columnExpressions[i]);
            }
        }
        return selector.toSql(columns.toString(), firstOnly, false, bindArgs);
    }
}
