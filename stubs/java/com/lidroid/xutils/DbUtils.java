// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// DbUtils: stores plain Java objects in an SQLite database, one table per entity class (created
// on first use), one column per simple field, keyed by the field named "id" (or "_id").
// Values always travel as SQL parameters or ContentValues.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLE_INFOS = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The DbUtils of the database dbName, opened (or created) on the first call for that name.
     * When dbVersion is higher than the stored version, listener.onUpgrade is called and the new
     * version stored.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils dbUtils = INSTANCES.get(dbName);
        if (dbUtils == null) {
            SQLiteDatabase database = context.getApplicationContext() != null
                    ? context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
                    : context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            dbUtils = new DbUtils(database);
            INSTANCES.put(dbName, dbUtils);
        }
        dbUtils.checkVersion(dbVersion, listener);
        return dbUtils;
    }

    private void checkVersion(int newVersion, DbUpgradeListener listener) {
        int oldVersion = database.getVersion();
        if (newVersion > oldVersion) {
            // With no listener, an upgrade here only stores the new version and keeps the old
            // tables, unlike xUtils 2, which drops every table when no upgrade listener is given.
            // A lower dbVersion is also ignored here, where xUtils 2 acts on any change of
            // version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(this, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
        }
    }

    // ///////////////// writing ///////////////////

    /**
     * Inserts entity as a new row.
     *
     * @throws DbException when a row with the same id exists, or on any SQLite error
     */
    public void save(Object entity) throws DbException {
        TableInfo table = prepareTable(entity.getClass());
        try {
            // The id column is always part of the insert, even for an int or long id, which xUtils
            // 2 treats as autoincrement and leaves out. So here, saving two new entities whose
            // primitive id is 0 fails on the primary key.
            database.insertOrThrow(table.name, null, table.toContentValues(entity));
        } catch (Exception e) {
            throw new DbException("save failed: " + e.getMessage(), e);
        }
    }

    /**
     * Inserts entity, replacing the row with the same id if there is one.
     */
    public void replace(Object entity) throws DbException {
        TableInfo table = prepareTable(entity.getClass());
        try {
            database.replaceOrThrow(table.name, null, table.toContentValues(entity));
        } catch (Exception e) {
            throw new DbException("replace failed: " + e.getMessage(), e);
        }
    }

    // ///////////////// reading ///////////////////

    /**
     * The row of entityType whose id equals idValue, or null when there is none.
     */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = prepareTable(entityType);
        if (table.idField == null) {
            throw new DbException(entityType.getName() + " has no id field");
        }
        if (idValue == null) {
            return null;
        }
        String sql = "SELECT * FROM \"" + table.name + "\" WHERE \"" + table.idField.getName() + "\" = ? LIMIT 1";
        List<T> rows = query(table, entityType, sql, new String[]{toArg(idValue)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The rows the selector matches, in its order; an empty list when none match.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        TableInfo table = prepareTable(entityType);
        List<String> args = new ArrayList<String>();
        String sql = selector.toSql(table.name, table.columns.keySet(), args);
        return query(table, entityType, sql, args.toArray(new String[args.size()]));
    }

    private <T> List<T> query(TableInfo table, Class<T> entityType, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                result.add(entityType.cast(table.fromCursor(cursor)));
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("query failed: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }

    // ///////////////// tables ///////////////////

    /**
     * The table of entityType, created in this database if it does not exist yet.
     */
    private TableInfo prepareTable(Class<?> entityType) throws DbException {
        TableInfo table = tableInfo(entityType);
        synchronized (createdTables) {
            if (!createdTables.contains(table.name)) {
                try {
                    database.execSQL(table.createSql());
                } catch (Exception e) {
                    throw new DbException("cannot create table " + table.name + ": " + e.getMessage(), e);
                }
                createdTables.add(table.name);
            }
        }
        return table;
    }

    private static TableInfo tableInfo(Class<?> entityType) throws DbException {
        synchronized (TABLE_INFOS) {
            TableInfo table = TABLE_INFOS.get(entityType);
            if (table == null) {
                table = new TableInfo(entityType);
                TABLE_INFOS.put(entityType, table);
            }
            return table;
        }
    }

    /**
     * How one entity class maps to a table: the class's full name with '.' replaced by '_', and
     * the non-static, non-transient String, int, long, boolean, float and double (or boxed) fields
     * of the class and its superclasses as columns.
     */
    private static class TableInfo {

        final String name;
        final Constructor<?> constructor;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        final Field idField;

        TableInfo(Class<?> entityType) throws DbException {
            name = entityType.getName().replace('.', '_');
            try {
                constructor = entityType.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(entityType.getName() + " has no no-argument constructor", e);
            }
            Field id = null;
            for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only String, int, long, boolean, float and double fields (boxed or not)
                    // become columns in this stub, and column and table annotations are ignored.
                    // xUtils 2 also maps types such as java.util.Date and honours those
                    // annotations.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || sqlType(field.getType()) == null || columns.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.put(field.getName(), field);
                    if (field.getName().equals("id") || (id == null && field.getName().equals("_id"))) {
                        id = field;
                    }
                }
            }
            if (columns.isEmpty()) {
                throw new DbException(entityType.getName() + " has no storable fields");
            }
            idField = id;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            boolean first = true;
            for (Field field : columns.values()) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
                if (field == idField) {
                    // An int or long id becomes a plain INTEGER PRIMARY KEY here, without the
                    // AUTOINCREMENT that xUtils 2 gives such ids.
                    sql.append(" PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        ContentValues toContentValues(Object entity) throws DbException {
            ContentValues values = new ContentValues();
            try {
                for (Field field : columns.values()) {
                    String column = field.getName();
                    Object value = field.get(entity);
                    if (value == null) {
                        values.putNull(column);
                    } else if (value instanceof String) {
                        values.put(column, (String) value);
                    } else if (value instanceof Integer) {
                        values.put(column, (Integer) value);
                    } else if (value instanceof Long) {
                        values.put(column, (Long) value);
                    } else if (value instanceof Boolean) {
                        values.put(column, ((Boolean) value) ? 1 : 0);
                    } else if (value instanceof Float) {
                        values.put(column, (Float) value);
                    } else if (value instanceof Double) {
                        values.put(column, (Double) value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            return values;
        }

        Object fromCursor(Cursor cursor) throws DbException {
            try {
                Object entity = constructor.newInstance();
                for (Field field : columns.values()) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (cursor.isNull(index)) {
                        if (!type.isPrimitive()) {
                            field.set(entity, null);
                        }
                    } else if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    }
                }
                return entity;
            } catch (Exception e) {
                throw new DbException("cannot read " + name + ": " + e.getMessage(), e);
            }
        }

        /**
         * The SQLite column type for a field type, or null when the type is not stored.
         */
        static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            return null;
        }
    }
}
