/*
 * Unlike LitePal, which creates tables once from its litepal.xml mapping, tableOf issues
 * create-if-missing on every call and never adds a column for a field added later, so an existing
 * table keeps its old columns.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LitePal's model base class. The table is the class's simple name; every non-static,
 * non-transient field of a plain type (number, boolean, String) is a column, and a field named
 * "id" is the primary key that save fills in.
 */
public class LitePalSupport {
    /**
     * Always inserts a new row and overwrites id; LitePal's save updates the row instead when the
     * model was saved before.
     */
    public boolean save() {
        ContentValues values = values(false);
        long id = LitePal.getDatabase().insert(tableOf(getClass()), null, values);
        if (id == -1) return false;
        Field idField = idField(getClass());
        if (idField != null) setValue(this, idField, id);
        return true;
    }

    /** Like LitePal, only fields holding a value other than their type's default are written. */
    public int update(long id) {
        return LitePal.getDatabase().update(tableOf(getClass()), values(true), "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field f : columns(getClass())) {
            if (f.getName().equalsIgnoreCase("id")) continue;
            try {
                Object v = f.get(this);
                if (v == null) continue;
                if (v instanceof Boolean) v = (Boolean) v ? 1 : 0;
                if (skipDefaults && (v instanceof Number && ((Number) v).doubleValue() == 0)) continue;
                if (v instanceof String) values.put(f.getName(), (String) v);
                else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
                else values.put(f.getName(), ((Number) v).longValue());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    /** Table name of a model class; the table is created if missing. */
    public static String tableOf(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        StringBuilder sql = new StringBuilder("create table if not exists " + table + " (id integer primary key autoincrement");
        for (Field f : columns(modelClass)) {
            if (f.getName().equalsIgnoreCase("id")) continue;
            Class<?> t = f.getType();
            String type = t == String.class ? "text"
                    : t == float.class || t == double.class || t == Float.class || t == Double.class ? "real" : "integer";
            sql.append(", ").append(f.getName()).append(' ').append(type);
        }
        LitePal.getDatabase().execSQL(sql.append(')').toString());
        return table;
    }

    /** Builds a model from the current row. */
    public static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Field f : columns(modelClass)) {
                int col = cursor.getColumnIndex(f.getName());
                if (col < 0 || cursor.isNull(col)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(model, cursor.getString(col));
                else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(col) != 0);
                else if (t == float.class || t == Float.class) f.set(model, cursor.getFloat(col));
                else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(col));
                else setValue(model, f, cursor.getLong(col));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setValue(Object model, Field f, long v) {
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) f.set(model, (int) v);
            else if (t == short.class || t == Short.class) f.set(model, (short) v);
            else f.set(model, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Class<?> modelClass) {
        for (Field f : columns(modelClass)) {
            if (f.getName().equalsIgnoreCase("id")) return f;
        }
        return null;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                // Date, byte[] and char fields, which LitePal stores, are skipped here, so such
                // fields are neither written nor read back.
                if (!(t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class)) continue;
                if (t == char.class) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
