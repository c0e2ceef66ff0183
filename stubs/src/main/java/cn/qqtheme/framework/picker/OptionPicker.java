// Stands in for AndroidPicker's OptionPicker (cn.qqtheme.framework, not served by any registry): one wheel.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class OptionPicker extends WheelPicker {
    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    protected String[] options;
    protected int selectedIndex;
    private String label;
    private NumberPicker wheel;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        wheel = wheel(options, selectedIndex);
        if (label == null) return row(wheel);
        TextView tv = new TextView(activity);
        tv.setText(label);
        return row(wheel, tv);
    }

    @Override
    protected void onSubmit() {
        int i = wheel.getValue();
        if (listener != null && i < options.length) listener.onOptionPicked(i, options[i]);
    }
}
