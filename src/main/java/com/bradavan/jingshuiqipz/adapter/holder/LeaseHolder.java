/*
 * Binds one LeaseRulesData entry to the item_recharge layout, showing its app_show_name and
 * picking a highlighted or plain background from its isSelect flag.
 */
package com.bradavan.jingshuiqipz.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.result.LeaseRulesData;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class LeaseHolder extends BaseViewHolder<LeaseRulesData> {
    TextView tvAmount = $(R.id.tv_amount);

    public LeaseHolder(ViewGroup itemView) {
        super(itemView, R.layout.item_recharge);
    }

    @Override
    public void setData(LeaseRulesData data) {
        super.setData(data);
        tvAmount.setText(data.app_show_name);
        // Both branches set a background because a reused row would otherwise keep the previous
        // entry's background.
        if (data.isSelect) {
            tvAmount.setBackgroundResource(R.mipmap.pay_money_green_bg_sel);
        } else {
            tvAmount.setBackgroundResource(R.mipmap.pay_money_bg);
        }
    }
}
