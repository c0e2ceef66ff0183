/*
 * Shows sign-in records as rows, pairing a time string with a points string by the same index. The
 * time list alone sets the row count, so the integral list must be at least as long.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;

import java.util.List;

public class SignInAdapter extends BaseAdapter {

    List<String> time;
    List<String> integral;

    public void setData(List<String> time, List<String> integral) {
        this.time = time;
        this.integral = integral;
    }

    @Override
    public int getCount() {
        // If integral is shorter than time, the get call in getView throws for the extra rows.
        return time == null ? 0 : time.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the recycled row when given; otherwise inflates one with the app-wide
            // context.
            convertView = View.inflate(UiThreadAndContext.sContext, R.layout.signin_item, null);
        }
        TextView tvDate = convertView.findViewById(R.id.tv_date);
        TextView tvIntegral = convertView.findViewById(R.id.tv_integral);
        tvDate.setText(time.get(position));
        tvIntegral.setText(integral.get(position));
        return convertView;
    }
}
