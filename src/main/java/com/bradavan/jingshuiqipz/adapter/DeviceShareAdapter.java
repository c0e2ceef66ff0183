/*
 * Lists shares from three parallel lists (names, dates, uids) matched by position, each row with a
 * cancel button that reports that row's uid and position. setData only swaps the lists; refreshing
 * the list view is up to the caller.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;

import java.util.List;

/** The users a device is shared with: name, date, and a button that stops the sharing. */
public class DeviceShareAdapter extends BaseAdapter {

    public interface OnCancelShareListener {
        void CancelShareListener(String delUid, int position);
    }

    List<String> names;
    List<String> dates;
    List<String> uids;
    OnCancelShareListener listener;

    public void setData(List<String> names, List<String> dates, List<String> uids) {
        this.names = names;
        this.dates = dates;
        this.uids = uids;
    }

    public void setOnCancelShareListener(OnCancelShareListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so dates and uids must be at least as long or getView
        // throws.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_device_share, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(names.get(position));
        ((TextView) convertView.findViewById(R.id.tv_share_date)).setText(dates.get(position));
        // Set anew on every bind, so a recycled row reports the position it now shows.
        convertView.findViewById(R.id.tv_cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the uid together with the position, so the caller can remove the
                    // matching row.
                    listener.CancelShareListener(uids.get(position), position);
                }
            }
        });
        return convertView;
    }
}
