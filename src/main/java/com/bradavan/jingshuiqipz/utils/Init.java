package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

public class Init {
    public static Vibrator vibrator;
    public static Toast toast;
    public static Handler handler;
    public static Context context;

    /**
     * This must run before any static helper here, or they hit null fields. new Handler() binds to
     * the calling thread's Looper and throws on a thread without one.
     */
    public Init(Context context){
        Init.context = context;
        handler = new Handler();
        vibrator = (Vibrator) Init.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Vibrates for 100 ms, and only when the "vibrate" preference is true.
     */
    public static void vibrate() {
        boolean vibrate = Sp.getSpInstance().getBoolean("vibrate");
        if (vibrate) {
            vibrator.vibrate(100);
        }

    }

    public static void showErrorToast(String content){
        // One Toast is reused, so a new message replaces the one on screen instead of queuing
        // behind it.
        if (toast == null) {
            toast =Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }else {
            toast.setText(content);
        }
        toast.show();
    }


    public static void showInfo(String content) {
        if (toast == null) {
            toast =Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }else {
            toast.setText(content);
        }
        toast.show();
    }

    static long time=0;
    static String str="";
    static long itime=0;
    static String istr="";
    static long stime=0;
    static String sstr="";

    public static void showToast(String content){
        if (toast == null) {
            toast = Toast.makeText(context,content, Toast.LENGTH_SHORT);
        }else {
            toast.setText(content);
        }

        toast.show();
    }

    public static void showSuccessToast(String content){
        if (toast == null) {
            toast = Toast.makeText(context,content, Toast.LENGTH_SHORT);
        }else {
            toast.setText(content);
        }
        toast.show();
    }
    public static void showLog(String tag,String log){
        Log.e("MyLog---"+tag,log);
    }
    public static void post(Runnable action) {
        // Runs the action on the thread whose Looper was bound when Init was constructed.
        handler.post(action);
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * after the specified amount of time elapses.
     * The runnable will be run on the thread to which this handler
     * is attached.
     * <b>The time-base is {@link android.os.SystemClock#uptimeMillis}.</b>
     *
     * @param action The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable
     *        will be executed.
     */
    public static void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }



}
