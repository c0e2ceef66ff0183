/*
 * Adapter that shows each Restoration as a formatted date and a remaining-amount string. It reads
 * the list given at construction by position and reuses recycled rows.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.result.Restoration;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;

import java.util.List;

/** A filter's resets: when, and how much of its life was left. */
public class ResetHistoryAdapter extends BaseAdapter {
    Context context;
    List<Restoration> data;

    public ResetHistoryAdapter(Context context, List<Restoration> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_reset_history, null);
        }
        Restoration item = data.get(position);
        // Kept as shown when ctime is not a number, so a bad value still displays.
        String date = item.ctime;
        try {
            // ctime is in seconds and is turned into milliseconds: "1500000000" becomes
            // 1500000000000.
            date = UiThreadAndContext.getDate(Long.parseLong(item.ctime) * 1000L);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ((TextView) convertView.findViewById(R.id.tv_reset_date)).setText(date);
        ((TextView) convertView.findViewById(R.id.tv_reset_surplus))
                .setText(context.getString(R.string.reset_surplus, item.surplus));
        return convertView;
    }
}
