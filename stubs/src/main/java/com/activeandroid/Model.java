// Stands in for ActiveAndroid's Model (com.activeandroid, not served by any registry): save, delete, getId.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                Object v = f.get(this);
                String name = ActiveAndroid.columnName(f);
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Number) values.put(name, v.toString());
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.database(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.database(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id=?", new String[]{mId.toString()});
        }
    }

    static <T extends Model> T load(Class<T> type, Cursor c) {
        try {
            T m = type.getDeclaredConstructor().newInstance();
            ((Model) m).mId = c.getLong(c.getColumnIndex("Id"));
            for (Field f : ActiveAndroid.columns(type)) {
                int i = c.getColumnIndex(ActiveAndroid.columnName(f));
                if (c.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(m, c.getString(i));
                else if (t == int.class || t == Integer.class) f.set(m, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(m, c.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(m, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(m, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(m, c.getDouble(i));
            }
            return m;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
