/*
 * A lazily created singleton over one private SharedPreferences file named "sp". It uses the
 * context that UiThreadAndContext stored, so UiThreadAndContext must be constructed before the
 * first getSpInstance call.
 */
package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's plain key/value settings. */
public class Sp {
    private static Sp instance;
    private final SharedPreferences sp;

    private Sp(Context context) {
        sp = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    public static synchronized Sp getSpInstance() {
        if (instance == null) {
            // If UiThreadAndContext has not been constructed yet, sContext is null and the
            // constructor throws when it calls getSharedPreferences.
            instance = new Sp(UiThreadAndContext.sContext);
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as "" here and as false in getBoolean, so an absent value looks the
        // same as a stored empty or false one.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, and the new value can be read at once from
        // memory.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }
}
