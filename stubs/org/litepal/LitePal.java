package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the LitePal object-relational library (no registry serves it): each model class
 * (a LitePalSupport) is a table named after the class, with an "id" key column and one column
 * per field of a plain type (numbers, boolean, char, String, Date as milliseconds, byte[]);
 * static, transient and @Column(ignore = true) fields are left out. Tables are made, and new
 * fields added as columns, the first time a class is used. Conditions are an SQL where clause
 * followed by its arguments, as in LitePal ("path = ?", path).
 */
public class LitePal {

    /**
     * The file name is fixed here, unlike LitePal, which takes the database name and version from
     * the dbname and version entries of litepal.xml.
     */
    public static final String DATABASE_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> checkedTables = new HashSet<>();

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            checkedTables.clear();
        }
        return database;
    }

    // ---------------------------------------------------------------- queries

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, null, null, null);
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, "id in (" + in + ")", args, null, null, null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id asc", "1", null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id desc", "1", null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> modelClass) {
        return where().count(modelClass);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return where(conditions).count(modelClass) > 0;
    }

    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return where().max(modelClass, columnName, columnType);
    }

    /** The first string is the SQL, the others its arguments. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0) {
            return null;
        }
        return getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    // ---------------------------------------------------------------- changes

    public static int delete(Class<?> modelClass, long id) {
        table(modelClass);
        return getDatabase().delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        table(modelClass);
        return getDatabase().delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        table(modelClass);
        return getDatabase().update(tableName(modelClass), values, clause(conditions), args(conditions));
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T model : models) {
                if (!model.save()) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts the model, or updates its row when it has one; used by LitePalSupport.save. */
    public static boolean saveModel(LitePalSupport model) {
        table(model.getClass());
        ContentValues values = values(model);
        SQLiteDatabase db = getDatabase();
        long id = model.getBaseObjId();
        if (id > 0 && db.update(tableName(model.getClass()), values, "id = ?",
                new String[]{String.valueOf(id)}) > 0) {
            return true;
        }
        id = db.insert(tableName(model.getClass()), null, values);
        if (id == -1) {
            return false;
        }
        setId(model, id);
        return true;
    }

    /** Writes the model's fields over the rows that match; used by LitePalSupport. */
    public static int updateModel(LitePalSupport model, String... conditions) {
        table(model.getClass());
        return getDatabase().update(tableName(model.getClass()), values(model), clause(conditions),
                args(conditions));
    }

    // ---------------------------------------------------------------- the mapping

    static <T> List<T> query(Class<T> modelClass, String selection, String[] selectionArgs,
                             String orderBy, String limit, String offset) {
        table(modelClass);
        String lim = limit == null ? null : (offset == null ? limit : offset + "," + limit);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(tableName(modelClass), null, selection, selectionArgs,
                null, null, orderBy, lim)) {
            List<Field> fields = fields(modelClass);
            while (cursor.moveToNext()) {
                // A model class needs a no-argument constructor here, or the query ends in
                // IllegalStateException, whereas LitePal picks one of the class's constructors and
                // passes default values to its parameters.
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase(Locale.ROOT));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                if (model instanceof LitePalSupport) {
                    setId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + modelClass.getName(), e);
        }
        return result;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Makes the class's table, or adds the columns it lacks. */
    static synchronized void table(Class<?> modelClass) {
        SQLiteDatabase db = getDatabase();
        if (checkedTables.contains(modelClass)) {
            return;
        }
        String table = tableName(modelClass);
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("create table ").append(table)
                    .append(" (id integer primary key autoincrement");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(columnDefinition(field));
            }
            db.execSQL(sql.append(")").toString());
        } else {
            for (Field field : fields(modelClass)) {
                if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("alter table " + table + " add column " + columnDefinition(field));
                }
            }
        }
        checkedTables.add(modelClass);
    }

    private static String columnDefinition(Field field) {
        StringBuilder def = new StringBuilder(field.getName().toLowerCase(Locale.ROOT)).append(' ')
                .append(sqlType(field.getType()));
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            if (column.unique()) {
                def.append(" unique");
            }
            if (!column.nullable()) {
                def.append(" not null");
            }
            if (!column.defaultValue().isEmpty()) {
                def.append(" default '").append(column.defaultValue().replace("'", "''")).append('\'');
            }
        }
        return def.toString();
    }

    /** The fields stored for a class: its own and its superclasses' up to LitePalSupport. */
    static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || (column != null && column.ignore()) || sqlType(field.getType()) == null
                        || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class
                || type == Boolean.class || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        if (type == byte[].class) {
            return "blob";
        }
        return null;
    }

    private static ContentValues values(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                String key = field.getName().toLowerCase(Locale.ROOT);
                Object v = field.get(model);
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(key, ((Date) v).getTime());
                } else if (v instanceof Character) {
                    values.put(key, v.toString());
                } else if (v instanceof byte[]) {
                    values.put(key, (byte[]) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(key, ((Number) v).longValue());
                } else {
                    values.put(key, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == Date.class) return new Date(cursor.getLong(index));
        if (type == byte[].class) return cursor.getBlob(index);
        String s = cursor.getString(index);
        if (type == char.class || type == Character.class) return s.isEmpty() ? '\0' : s.charAt(0);
        return s;
    }

    private static void setId(LitePalSupport model, long id) {
        try {
            Field baseObjId = LitePalSupport.class.getDeclaredField("baseObjId");
            baseObjId.setAccessible(true);
            baseObjId.setLong(model, id);
            for (Class<?> c = model.getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equalsIgnoreCase("id") && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (field.getType() == long.class || field.getType() == Long.class) {
                            field.set(model, id);
                        } else if (field.getType() == int.class || field.getType() == Integer.class) {
                            field.set(model, (int) id);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
