// Small stand-in for the xUtils 2 class Selector, written for this app (called members only): a
// query over one bean class with a WHERE condition, ORDER BY terms, LIMIT and OFFSET, run by
// DbUtils.findFirst / findAll / count. and(WhereBuilder) parenthesises both sides, giving
// "(previous) AND (new)".
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        whereBuilder = whereBuilder == null ? where : WhereBuilder.both(whereBuilder, where);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy.add(Table.quote(columnName));
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(Table.quote(columnName) + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, columnExpressions);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * "SELECT columns FROM table [WHERE ..] [ORDER BY ..] [LIMIT ? [OFFSET ?]]"; the values are
     * added to bindArgs. firstOnly forces LIMIT 1; countOnly drops ORDER BY, LIMIT and OFFSET.
     */
    public String toSql(String columns, boolean firstOnly, boolean countOnly, List<Object> bindArgs) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(Table.quote(Table.get(null, entityType).tableName));
        if (whereBuilder != null) {
            String where = whereBuilder.toSql(bindArgs);
            if (where.length() > 0) {
                sql.append(" WHERE ").append(where);
            }
        }
        if (countOnly) {
            return sql.toString();
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(orderBy.get(i));
            }
        }
        int rows = firstOnly ? 1 : limit;
        if (rows >= 0 || offset > 0) {
            sql.append(" LIMIT ?");
            bindArgs.add((long) (rows >= 0 ? rows : -1));
            if (offset > 0) {
                sql.append(" OFFSET ?");
                bindArgs.add((long) offset);
            }
        }
        return sql.toString();
    }
}
