/*
 * Opens or creates the weather.db file in the app's database folder, and keeps the handle to reuse
 * on later calls.
 */
package com.bradavan.jingshuiqipz.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The weather database (cities and forecasts), opened once for the app's life. */
public class DBManager {
    public static final String DB_NAME = "weather.db";
    private final Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        // If the cached handle was closed somewhere else, the next call replaces it with a new
        // one.
        if (database == null || !database.isOpen()) {
            // Creates the databases folder first, because opening a file whose folder is missing
            // fails.
            context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), null);
        }
        return database;
    }
}
