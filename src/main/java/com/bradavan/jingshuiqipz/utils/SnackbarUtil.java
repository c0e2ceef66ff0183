/*
 * Builds Android Snackbars with set text and background colors and returns them unshown, so the
 * caller still calls show(). Each factory picks a length. It then colors the bar either from
 * colors the caller passes or through a type code that switchType maps to white text on one of the
 * preset backgrounds. The preset colors are read once, when the class loads, through the
 * application instance, so that instance must exist before any member here is first used.
 * SnackbarAddView separately inserts an inflated layout into an existing bar.
 */
package com.bradavan.jingshuiqipz.utils;

import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;

/**
 * Snackbar 工具类
 */
public class SnackbarUtil {

    /**
     * Resolved from resources once, at class initialization, and shared by every call after that.
     */
    public static int white = App.getInstance().getResources().getColor(R.color.white);
    public static int red = App.getInstance().getResources().getColor(R.color.red);
    public static int green = App.getInstance().getResources().getColor(R.color.green);
    public static int blue = App.getInstance().getResources().getColor(R.color.blue);
    public static int orange = App.getInstance().getResources().getColor(R.color.orange);
    public static int lightBlue = App.getInstance().getResources().getColor(R.color.light_blue);

    //Info
    public static final int Info = 1;
    //Confirm
    public static final int Confirm = 2;
    //Warning
    public static final int Warning = 3;
    //Alert
    public static final int Alert = 4;

    /**
     * Type code 5 maps to white text on the light blue background; switchType recognizes only the
     * codes 1 to 5.
     */
    public static final int LIGHTBLUE = 5;

    /**
     * Short 颜色自定义
     */
    public static Snackbar ShortSnackbar(View view, String message, int MessageColor, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        setSnackbarColor(snackbar, MessageColor, backgroundColor);
        return snackbar;
    }

    /**
     * Long 颜色自定义
     */
    public static Snackbar LongSnackbar(View view, String message, int MessageColor, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        setSnackbarColor(snackbar, MessageColor, backgroundColor);
        return snackbar;
    }

    /**
     * Indefinite 颜色自定义
     */
    public static Snackbar IndefiniteSnackbar(View view, String message, int durationMillis, int MessageColor, int backgroundColor) {
        // The LENGTH_INDEFINITE given to make is replaced at once by durationMillis, so the bar
        // lasts whatever length the caller passes.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(durationMillis);
        setSnackbarColor(snackbar, MessageColor, backgroundColor);
        return snackbar;
    }

    /**
     * Short 根据类型显示不同的颜色
     */
    public static Snackbar ShortSnackbar(View view, String message, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        switchType(snackbar, type);
        return snackbar;
    }

    /**
     * Long 根据类型显示不同的颜色
     */
    public static Snackbar LongSnackbar(View view, String message, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        switchType(snackbar, type);
        return snackbar;
    }


    /**
     * Indefinite 根据类型显示不同的颜色
     */
    public static Snackbar IndefiniteSnackbar(View view, String message, int durationMillis, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(durationMillis);
        switchType(snackbar, type);
        return snackbar;
    }

    /**
     * 类型选择器
     */
    private static void switchType(Snackbar snackbar, int type) {
        // A type outside 1 to 5 matches no case, so the bar keeps its default text and background
        // colors.
        switch (type) {
            case Info:
                setSnackbarColor(snackbar, white, blue);
                break;
            case Confirm:
                setSnackbarColor(snackbar, white, green);
                break;
            case Warning:
                setSnackbarColor(snackbar, white, orange);
                break;
            case Alert:
                setSnackbarColor(snackbar, white, red);
                break;
            case LIGHTBLUE:
                setSnackbarColor(snackbar, white, lightBlue);
                break;
        }
    }


    /**
     * 设置Snackbar背景颜色
     */
    public static void setSnackbarColor(Snackbar snackbar, int backgroundColor) {
        // Only the bar's root view is recolored; the message text keeps its current color.
        View view = snackbar.getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * 设置Snackbar字体和背景颜色
     */
    public static void setSnackbarColor(Snackbar snackbar, int MessageColor, int backgroundColor) {
        // The message color goes on the child with id snackbar_text, which is cast to TextView.
        View view = snackbar.getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
            ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(MessageColor);
        }
    }


    /**
     * 向Snackbar中添加view
     *
     * @param index    新加布局在Snackbar中的位置
     */
    public static void SnackbarAddView(Snackbar snackbar, int layoutId, int index) {
        View snackbarView = snackbar.getView();
        // The cast requires the bar's root view to be a Snackbar.SnackbarLayout, which is the root
        // the design library's Snackbar uses.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbarView;

        // The view is inflated with a null parent, so any layout parameters declared on the
        // inflated root are not used; the params built below take their place.
        View add_view = LayoutInflater.from(snackbarView.getContext()).inflate(layoutId, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // index counts the bar's existing children, so 0 puts the new view before all of them; the
        // view wraps its content and is centered vertically.
        snackbarLayout.addView(add_view, index, params);
    }


}
