// Stands in for AndroidPicker's WheelPicker (cn.qqtheme.framework, not served by any registry):
// a dialog holding wheels (android.widget.NumberPicker) with cancel and OK.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class WheelPicker {
    protected final Activity activity;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    public void show() {
        new AlertDialog.Builder(activity)
                .setView(makeCenterView())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                })
                .show();
    }

    /** A row of wheels. */
    protected LinearLayout row(View... wheels) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(android.view.Gravity.CENTER);
        for (View w : wheels) layout.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    /** A wheel showing items, at index selected. */
    protected NumberPicker wheel(String[] items, int selected) {
        NumberPicker w = new NumberPicker(activity);
        w.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setItems(w, items, selected);
        return w;
    }

    protected static void setItems(NumberPicker w, String[] items, int selected) {
        w.setDisplayedValues(null);
        w.setMinValue(0);
        w.setMaxValue(Math.max(0, items.length - 1));
        w.setDisplayedValues(items.length == 0 ? new String[]{""} : items);
        w.setValue(Math.max(0, Math.min(selected, items.length - 1)));
    }
}
