/*
 * Shows or hides the soft keyboard for a given text field.
 */
package com.bradavan.jingshuiqipz.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {
    public static void showOrHideInputMethod(Activity activity, EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            // The field takes focus first because showSoftInput acts only on the focused view.
            // SHOW_IMPLICIT is a request that the system may turn down.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes through the field's window token, so it has an effect only while the
            // field is attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
