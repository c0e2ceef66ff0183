// Stands in for AndroidPicker's NumberPicker (cn.qqtheme.framework, not served by any registry):
// an OptionPicker over a range of whole numbers.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class NumberPicker extends OptionPicker {
    private int start;

    public NumberPicker(Activity activity) {
        super(activity, new String[0]);
    }

    /** How many rows show above and below the selected one; the platform wheel decides that itself. */
    public void setOffset(int offset) {
    }

    public void setRange(int start, int end) {
        this.start = start;
        options = new String[Math.max(0, end - start + 1)];
        for (int i = 0; i < options.length; i++) options[i] = String.valueOf(start + i);
    }

    public void setSelectedItem(int number) {
        setSelectedIndex(number - start);
    }
}
