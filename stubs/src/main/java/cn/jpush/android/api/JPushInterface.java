// Stands in for the JPush push service client (cn.jpush): the real client talks to JPush's own servers, which can't
// be reached here, so this one contacts nothing; the registration id is one it makes itself, kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class JPushInterface {
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE", EXTRA_ALERT = "cn.jpush.android.ALERT";
    private static boolean debug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debug) Log.d("JPush", "stand-in started, registration id " + id);
    }

    /**
     * Never empty, even before init; JPush itself gives an empty id until it has registered.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
