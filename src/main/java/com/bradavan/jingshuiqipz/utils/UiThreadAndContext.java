package com.bradavan.jingshuiqipz.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The application context for code that has none, and the app's date formats. */
public class UiThreadAndContext {
    public static Context sContext;

    public UiThreadAndContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** "yyyy-MM-dd HH:mm" of a time in milliseconds */
    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** "yyyy-MM-dd" of a time in milliseconds */
    public static String getDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
