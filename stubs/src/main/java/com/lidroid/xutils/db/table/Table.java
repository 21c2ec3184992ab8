// Small stand-in for the xUtils 2 class Table, written for this app (called members only): how a
// plain bean class (no annotations) maps to an SQLite table. The table name is the class's full
// name with '.' replaced by '_'; the columns are the non-static, non-transient fields of supported
// types, inherited ones included; a field named "id" (or "_id") of type int/long is the
// autoincrement primary key. The other public members are used by DbUtils.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Table {
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    public final String tableName;
    private final Class<?> entityType;
    private final Field idField;
    /** Column name → field, id included. */
    private final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

    private Table(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = entityType.getName().replace('.', '_');
        // Walks from the class up, so a field redeclared in a subclass wins over the inherited one.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                if (sqlType(field.getType()) == null || columns.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(field.getName(), field);
            }
        }
        Field id = findId("id");
        this.idField = id != null ? id : findId("_id");
    }

    private Field findId(String name) {
        Field field = columns.get(name);
        if (field == null) {
            return null;
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return field;
        }
        return null;
    }

    /** The mapping of entityType; db is not needed for it (the mapping depends on the class only). */
    public static Table get(DbUtils db, Class<?> entityType) {
        synchronized (TABLES) {
            Table table = TABLES.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                TABLES.put(entityType, table);
            }
            return table;
        }
    }

    /** SQLite column type for a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    /** Double-quotes a plain identifier; anything else (an expression) is returned unchanged. */
    public static String quote(String name) {
        if (name != null && name.matches("[A-Za-z_][A-Za-z0-9_$]*")) {
            return "\"" + name + "\"";
        }
        return name;
    }

    public String getIdName() {
        return idField == null ? null : idField.getName();
    }

    public Set<String> getColumnNames() {
        return columns.keySet();
    }

    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(getColumnDefinition(e.getKey()));
        }
        return sql.append(")").toString();
    }

    /** "name TYPE", with PRIMARY KEY AUTOINCREMENT for the id column. */
    public String getColumnDefinition(String column) {
        Field field = columns.get(column);
        String def = quote(column) + " " + sqlType(field.getType());
        if (field == idField) {
            def += " PRIMARY KEY AUTOINCREMENT";
        }
        return def;
    }

    /** Value of a column of entity, converted for binding (Boolean → 1/0, Date → millis). */
    public Object getValue(Object entity, String column) throws DbException {
        Field field = columns.get(column);
        if (field == null) {
            throw new DbException("no column \"" + column + "\" in " + entityType.getName());
        }
        try {
            Object value = field.get(entity);
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1L : 0L;
            }
            if (value instanceof Date) {
                return ((Date) value).getTime();
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void setId(Object entity, long id) throws DbException {
        if (idField == null) {
            return;
        }
        try {
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(entity, (int) id);
            } else {
                idField.set(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** A new entity filled from the current row; cursor columns that are not fields are skipped. */
    public Object fromCursor(Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = columns.get(cursor.getColumnName(i));
                if (field != null) {
                    setField(entity, field, cursor, i);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException("cannot build " + entityType.getName() + " from a row", e);
        }
    }

    private static void setField(Object entity, Field field, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(i)) {
            // A primitive keeps its default value; a reference becomes null.
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(entity, cursor.getString(i));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(i));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(i));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(i));
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) cursor.getInt(i));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getLong(i) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(i));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(i));
        } else if (type == Date.class) {
            field.set(entity, new Date(cursor.getLong(i)));
        }
    }
}
