/*
 * Stand-in for xUtils 2's DbUtils (the ORM part): a small working ORM over android.database.sqlite.
 * One database file per DaoConfig name (Context.getDatabasePath(name)), one table per entity class
 * named after the class (its full name with '.' -> '_', e.g. obbetix_model_BrandInfo). Columns are
 * the non-static, non-transient fields of simple types (String, numbers, booleans), named as the
 * fields. The key column "id" holds the value of the class's getId() when it has one, else of its
 * id field; reading a row back puts that column into the id field. Values go in as bind arguments.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String KEY = "id";
    private static final Map<String, DbUtils> sOpen = new HashMap<>();

    private final SQLiteDatabase mDb;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(SQLiteDatabase db) {
        mDb = db;
    }

    /** One open database per file; the same DbUtils is handed out again for the same file. */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils utils = sOpen.get(path);
        if (utils == null || !utils.mDb.isOpen()) {
            SQLiteDatabase db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
            // Only the version number is stored here, so a changed version keeps every table and
            // row. xUtils instead calls its upgrade listener, or drops the database when none is
            // set, before it stores the new version.
            if (db.getVersion() != config.dbVersion) {
                db.setVersion(config.dbVersion);
            }
            utils = new DbUtils(db);
            sOpen.put(path, utils);
        }
        return utils;
    }

    /** Inserts the entity, or overwrites the row with the same key. */
    public void replace(Object entity) throws DbException {
        replaceAll(Collections.singletonList(entity));
    }

    /**
     * This is always a replace keyed on id, so no key is generated or written back to the entity.
     * xUtils, by contrast, inserts an entity with an auto-increment id field under a new key and
     * sets that key on the entity.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        replace(entity);
    }

    /** All entities in one transaction. */
    public void replaceAll(List<?> entities) throws DbException {
        if (entities.isEmpty()) {
            return;
        }
        Class<?> type = entities.get(0).getClass();
        mDb.beginTransaction();
        try {
            createTable(type);
            for (Object entity : entities) {
                mDb.insertWithOnConflict(table(type), null, values(entity), SQLiteDatabase.CONFLICT_REPLACE);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            mDb.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            if (tableExists(entity.getClass())) {
                mDb.delete(table(entity.getClass()), "\"" + KEY + "\"=?", new String[]{String.valueOf(key(entity))});
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> type) throws DbException {
        try {
            if (tableExists(type)) {
                mDb.delete(table(type), null, null);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The first row, or null when there is none. */
    public <T> T findFirst(Class<T> type) throws DbException {
        List<T> list = find(type, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows in table order; an empty list when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return find(type, "");
    }

    private <T> List<T> find(Class<T> type, String limit) throws DbException {
        ArrayList<T> list = new ArrayList<>();
        try {
            // A table that has not been created yet gives an empty list here, so findAll returns
            // an empty list and findFirst returns null. xUtils returns null from findAll in that
            // case.
            if (!tableExists(type)) {
                return list;
            }
            Map<String, Field> fields = fields(type);
            Cursor c = mDb.rawQuery("SELECT * FROM \"" + table(type) + "\"" + limit, null);
            try {
                while (c.moveToNext()) {
                    java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    T entity = ctor.newInstance();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        Field f = fields.get(c.getColumnName(i));
                        if (f != null && !c.isNull(i)) {
                            f.set(entity, read(c, i, f.getType()));
                        }
                    }
                    list.add(entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        String s = c.getString(i);
        return s.isEmpty() ? null : s.charAt(0);
    }

    /**
     * Only these types become columns. Fields such as java.util.Date or byte[] are silently left
     * out, where xUtils stores them through its column converters.
     */
    private static boolean simple(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Boolean.class || t == Character.class
                || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.");
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        if (t.isPrimitive() && t != char.class || t == Boolean.class || Number.class.isAssignableFrom(t)) return "INTEGER";
        return "TEXT";
    }

    /** Column name -> field, the key field included under "id". */
    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> map = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && simple(f.getType()) && !map.containsKey(f.getName())) {
                    f.setAccessible(true);
                    map.put(f.getName(), f);
                }
            }
        }
        return map;
    }

    private static Method getter(Class<?> type) {
        try {
            return type.getMethod("getId");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object key(Object entity) throws Exception {
        Method getter = getter(entity.getClass());
        if (getter != null) return getter.invoke(entity);
        Field f = fields(entity.getClass()).get(KEY);
        if (f == null) throw new DbException(entity.getClass().getName() + " has no id");
        return f.get(entity);
    }

    private static ContentValues values(Object entity) throws Exception {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Field> e : fields(entity.getClass()).entrySet()) {
            put(cv, e.getKey(), e.getValue().get(entity));
        }
        put(cv, KEY, key(entity));
        return cv;
    }

    private static void put(ContentValues cv, String col, Object v) {
        if (v == null) cv.putNull(col);
        else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
        else if (v instanceof Float || v instanceof Double) cv.put(col, ((Number) v).doubleValue());
        else if (v instanceof Number) cv.put(col, ((Number) v).longValue());
        else cv.put(col, v.toString());
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = mDb.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table(type)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private void createTable(Class<?> type) {
        Method getter = getter(type);
        Map<String, Field> fields = fields(type);
        Class<?> keyType = getter != null ? getter.getReturnType() : fields.containsKey(KEY) ? fields.get(KEY).getType() : String.class;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type))
                .append("\" (\"" + KEY + "\" ").append(sqlType(keyType)).append(" PRIMARY KEY");
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            if (!KEY.equals(e.getKey())) {
                sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
            }
        }
        mDb.execSQL(sql.append(')').toString());
    }
}
