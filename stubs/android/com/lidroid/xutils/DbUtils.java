// Stands in for xUtils 2.x (com.lidroid.xutils): stores entity objects in SQLite, one table per class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of class a.b.C is "a_b_C"; its columns are the non-static, non-transient fields of
 * type long, int or String. A long or int field named "id" is the
 * AUTOINCREMENT primary key: it is left out when saving and holds the row id when read.
 */
public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file. */
    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, 0, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** Null when the entity's table does not exist yet, otherwise a new mutable list. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    /** Null when there is no table or no matching row. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, " LIMIT 1");
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Creates the table if needed and inserts every entity in one transaction. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            try {
                createTableIfNotExists(entities.get(0).getClass());
                for (Object entity : entities) {
                    ContentValues values = new ContentValues();
                    for (Field field : columns(entity.getClass())) {
                        if (!isAutoId(field)) {
                            put(values, field, field.get(entity));
                        }
                    }
                    db.insertOrThrow("\"" + tableName(entity.getClass()) + "\"", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        try {
            if (!tableExists(type)) {
                return null;
            }
            List<Field> columns = columns(type);
            List<T> rows = new ArrayList<T>();
            Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName(type) + "\"" + selector.getWhere() + limit,
                    selector.getWhereArgs());
            try {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T entity = (T) type.getDeclaredConstructor().newInstance();
                    for (Field field : columns) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    rows.add(entity);
                }
            } finally {
                cursor.close();
            }
            return rows;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Class<?> type) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { tableName(type) });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExists(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        String separator = "";
        for (Field field : columns(type)) {
            sql.append(separator).append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (isAutoId(field)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            separator = ", ";
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    private static boolean isAutoId(Field field) {
        // Only a field named id counts here; xUtils also takes an @Id field or one named _id.
        return field.getName().equals("id") && (field.getType() == long.class || field.getType() == int.class);
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == int.class) {
            return "INTEGER";
        }
        // Only long, int and String fields become columns here, so fields of other types are
        // dropped without notice; xUtils also maps boolean, double, Date and more through its
        // column converters.
        return type == String.class ? "TEXT" : null;
    }

    private static void put(ContentValues values, Field field, Object value) {
        String name = field.getName();
        if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else {
            values.put(name, (String) value);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == long.class) {
            return cursor.getLong(index);
        }
        if (type == int.class) {
            return cursor.getInt(index);
        }
        return cursor.getString(index);
    }
}
