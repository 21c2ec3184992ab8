// Small stand-in for the xUtils 2 class WhereBuilder, written for this app (called members only):
// a WHERE condition built as a flat chain "a AND b OR c ...", so SQL precedence applies (AND before
// OR). Values are kept aside and bound as '?' parameters; "= null" becomes "IS NULL" and
// "!= null" / "<> null" becomes "IS NOT NULL".
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE");

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.US).replaceAll("\\s+", " ");
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (sql.length() > 0) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append(Table.quote(columnName));
        if (value == null && (operator.equals("=") || operator.equals("=="))) {
            sql.append(" IS NULL");
        } else if (value == null && (operator.equals("!=") || operator.equals("<>"))) {
            sql.append(" IS NOT NULL");
        } else {
            sql.append(' ').append(operator).append(" ?");
            args.add(toBindValue(value));
        }
        return this;
    }

    /** Condition "(a) AND (b)" joining two builders; used by Selector.and(WhereBuilder). */
    static WhereBuilder both(WhereBuilder a, WhereBuilder b) {
        WhereBuilder result = new WhereBuilder();
        result.sql.append('(').append(a.sql).append(") AND (").append(b.sql).append(')');
        result.args.addAll(a.args);
        result.args.addAll(b.args);
        return result;
    }

    /** Boolean → 1/0, Date → millis, char → String; other values as they are. */
    static Object toBindValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    /** The condition text with '?' placeholders; its values are added to bindArgs in order. */
    public String toSql(List<Object> bindArgs) {
        bindArgs.addAll(args);
        return sql.toString();
    }
}
