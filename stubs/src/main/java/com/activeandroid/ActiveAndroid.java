// Stands in for ActiveAndroid (com.activeandroid, not served by any registry): one SQLite database
// through Android's SQLiteOpenHelper; a model's table is created from its @Column fields on first use.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (helper != null) helper.close();
        created.clear();
        // The callbacks are empty and the version is fixed at 1. Here each model's table is made
        // on its first use in database(), and an upgrade runs nothing. ActiveAndroid instead
        // creates every table in onCreate and runs migrations on upgrade.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (helper == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                // Boxed Float and Double, and byte[], become INTEGER here. ActiveAndroid maps them
                // to REAL and BLOB.
                String kind = t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(columnName(f)).append(' ').append(kind);
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /** Runs a query built by From: the rows it selects, or the delete (an empty list). */
    public static <T extends Model> List<T> execute(Class<? extends Model> type, boolean delete, String where,
                                                    String[] args, String orderBy, String limit) {
        SQLiteDatabase db = database(type);
        List<T> rows = new ArrayList<>();
        if (delete) {
            db.delete(tableName(type), where, args);
            return rows;
        }
        try (Cursor c = db.query(tableName(type), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) rows.add((T) Model.load(type, c));
        }
        return rows;
    }

    static String tableName(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        return t != null ? t.name() : type.getSimpleName();
    }

    static String columnName(Field f) {
        String n = f.getAnnotation(Column.class).name();
        return n.isEmpty() ? f.getName() : n;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
