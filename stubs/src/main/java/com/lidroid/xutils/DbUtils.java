// Small stand-in for the xUtils 2 class DbUtils, written for this app (called members only): an
// ORM over one SQLite database file in the context's database directory. Beans are plain classes
// mapped by db.table.Table; a bean's table is created on first use (CREATE TABLE IF NOT EXISTS,
// plus ALTER TABLE ADD COLUMN for fields added since). Every value is bound as a '?' parameter.
// save sets the autoincrement id back on the bean. One instance is kept per database file.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    /** Tables known to exist with all their columns in this database. */
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) config's database file. When the file's stored version differs from
     * config's version and is not 0 (a new file), the upgrade listener is called with this
     * handle before the new version is stored.
     */
    public static DbUtils create(DaoConfig config) {
        Context context = config.getContext();
        String path = context.getDatabasePath(config.getDbName()).getAbsolutePath();
        synchronized (INSTANCES) {
            DbUtils db = INSTANCES.get(path);
            if (db != null) {
                return db;
            }
            SQLiteDatabase database = context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
            db = new DbUtils(database);
            INSTANCES.put(path, db);
            int oldVersion = database.getVersion();
            int newVersion = config.getDbVersion();
            if (oldVersion != newVersion) {
                if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                    config.getDbUpgradeListener().onUpgrade(db, oldVersion, newVersion);
                }
                database.setVersion(newVersion);
            }
            return db;
        }
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    // ------------------------------------------------------------------ save / update / delete

    /** Inserts entity as a new row (the id is left to SQLite) and sets the new id on entity. */
    public void save(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Table table = checkTable(entity.getClass());
        List<String> columns = new ArrayList<String>();
        List<Object> args = new ArrayList<Object>();
        for (String column : table.getColumnNames()) {
            if (!column.equals(table.getIdName())) {
                columns.add(Table.quote(column));
                args.add(table.getValue(entity, column));
            }
        }
        String sql;
        if (columns.isEmpty()) {
            sql = "INSERT INTO " + Table.quote(table.tableName) + " DEFAULT VALUES";
        } else {
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                marks.append(i == 0 ? "?" : ", ?");
            }
            sql = "INSERT INTO " + Table.quote(table.tableName) + " (" + join(columns) + ") VALUES (" + marks + ")";
        }
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bindAll(statement, args);
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert failed: " + sql);
                }
                table.setId(entity, rowId);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Saves every entity of the list in one transaction. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        checkTables(entities);
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Like saveAll; each entity gets its new id (save always binds it). */
    public void saveBindingIdAll(List<?> entities) throws DbException {
        saveAll(entities);
    }

    /**
     * Writes the named columns (all columns when none are named) of the row whose id equals
     * entity's id. Nothing happens when no such row exists.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (entity == null) {
            return;
        }
        Table table = checkTable(entity.getClass());
        String idName = idNameOf(table);
        List<String> names = updateColumnNames == null || updateColumnNames.length == 0
                ? new ArrayList<String>(table.getColumnNames()) : Arrays.asList(updateColumnNames);
        List<String> sets = new ArrayList<String>();
        List<Object> args = new ArrayList<Object>();
        for (String column : names) {
            if (!column.equals(idName)) {
                sets.add(Table.quote(column) + " = ?");
                args.add(table.getValue(entity, column));
            }
        }
        if (sets.isEmpty()) {
            return;
        }
        args.add(table.getValue(entity, idName));
        execute("UPDATE " + Table.quote(table.tableName) + " SET " + join(sets)
                + " WHERE " + Table.quote(idName) + " = ?", args);
    }

    /** Updates every entity of the list in one transaction. */
    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        checkTables(entities);
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                update(entity, updateColumnNames);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Deletes the row whose id equals entity's id; a null entity is ignored. */
    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Table table = checkTable(entity.getClass());
        String idName = idNameOf(table);
        List<Object> args = new ArrayList<Object>();
        args.add(table.getValue(entity, idName));
        execute("DELETE FROM " + Table.quote(table.tableName) + " WHERE " + Table.quote(idName) + " = ?", args);
    }

    /** Deletes the rows of entityType matching whereBuilder (all rows when it is null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = checkTable(entityType);
        List<Object> args = new ArrayList<Object>();
        String sql = "DELETE FROM " + Table.quote(table.tableName);
        if (whereBuilder != null) {
            String where = whereBuilder.toSql(args);
            if (where.length() > 0) {
                sql += " WHERE " + where;
            }
        }
        execute(sql, args);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ------------------------------------------------------------------ queries

    /** The first row the selector finds, as a bean, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Table table = checkTable(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql("*", true, false, args), args);
        try {
            return cursor.moveToFirst() ? (T) table.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** All rows the selector finds, as beans; an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Table table = checkTable(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql("*", false, false, args), args);
        try {
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /** Number of rows matching the selector's condition (its order, limit and offset are ignored). */
    public long count(Selector selector) throws DbException {
        checkTable(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql("COUNT(*)", false, true, args), args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    /** The first row of the selector's column expressions, keyed by result column name, or null. */
    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        checkTable(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql(true, args), args);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                model.add(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ raw SQL / schema

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        synchronized (checkedTables) {
            execNonQuery("DROP TABLE IF EXISTS " + Table.quote(table.tableName));
            checkedTables.remove(table.tableName);
        }
    }

    /** Creates entityType's table if needed and adds the columns it lacks; once per table. */
    private Table checkTable(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        synchronized (checkedTables) {
            if (checkedTables.contains(table.tableName)) {
                return table;
            }
            execNonQuery(table.getCreateSql());
            Set<String> existing = new HashSet<String>();
            Cursor cursor = query("PRAGMA table_info(" + Table.quote(table.tableName) + ")", new ArrayList<Object>());
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            for (String column : table.getColumnNames()) {
                if (!existing.contains(column) && !column.equals(table.getIdName())) {
                    execNonQuery("ALTER TABLE " + Table.quote(table.tableName) + " ADD COLUMN " + table.getColumnDefinition(column));
                }
            }
            checkedTables.add(table.tableName);
            return table;
        }
    }

    /**
     * Checks the tables of a list's entities before a transaction starts, so a rolled-back
     * transaction cannot undo a table this instance already counts as created.
     */
    private void checkTables(List<?> entities) throws DbException {
        for (Object entity : entities) {
            if (entity != null) {
                checkTable(entity.getClass());
            }
        }
    }

    private static String idNameOf(Table table) throws DbException {
        if (table.getIdName() == null) {
            throw new DbException("no id field (\"id\" or \"_id\", int or long) in table " + table.tableName);
        }
        return table.getIdName();
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bindAll(statement, args);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs a query binding args with their own types (rawQuery would bind them all as text). */
    private Cursor query(String sql, final List<Object> args) throws DbException {
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    bindAll(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bindAll(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                program.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(parts.get(i));
        }
        return sb.toString();
    }
}
