/*
 * Lists the recharge rule choices by name in a RecyclerView and highlights one chosen rule by
 * swapping its background. Rules are appended with addAllData and dropped with clear. selectItem
 * sets the choice, usually from the item click listener, and getSelectRulesData returns the chosen
 * rule or null. Each holder captures the listener when it is created, so setOnItemClickListener
 * must be called before the list is first laid out.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.result.RechargeRulesData;

import java.util.ArrayList;
import java.util.List;

public class MyRechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<RechargeRulesData> mDataList = new ArrayList<RechargeRulesData>();

    private int selectIndex = -1;
    private RechargeRulesData selectRulesData = null;

    public MyRechargeAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void addAllData(List<RechargeRulesData> dataList) {
        // The old size is where the new range starts. For example, 3 existing rules plus 2 new
        // ones notify an insert at 3 with a count of 2. addAll returns false for an empty list, so
        // nothing is notified.
        int lastIndex = this.mDataList.size();
        if (this.mDataList.addAll(dataList)) {
            notifyItemRangeInserted(lastIndex, dataList.size());
        }
    }

    public void clear() {
        if (mDataList != null) {
            mDataList.clear();
            // Resetting the selection stops a stale index from highlighting whatever rule later
            // lands at that position.
            selectIndex = -1;
            selectRulesData = null;
            notifyDataSetChanged();
        }
    }

    /**
     * The index must be inside the list, or get throws. The rule object is stored so
     * getSelectRulesData can return it without a lookup. A full refresh redraws both the old and
     * the new highlight.
     */
    public void selectItem(int selectIndex) {
        this.selectIndex = selectIndex;
        this.selectRulesData = mDataList.get(selectIndex);
        notifyDataSetChanged();
    }

    public RechargeRulesData getSelectRulesData() {
        if (selectRulesData != null) {
            return selectRulesData;
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the item root are not resolved
        // against the RecyclerView.
        View contentView = mInflater.inflate(R.layout.item_recharge, null);
        // The listener is read here, so holders created before setOnItemClickListener keep a null
        // listener and ignore taps.
        return new MyViewHolder(contentView,onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargeRulesData rulesData = mDataList.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tv_amount.setText(rulesData.name);
        // Only the row at selectIndex gets the green selected background; every other row is reset
        // to the plain one, because recycled views may carry an old highlight.
        if (selectIndex == position) {
            viewHolder.tv_amount.setBackgroundResource(R.mipmap.pay_money_green_bg_sel);
        } else {
            viewHolder.tv_amount.setBackgroundResource(R.mipmap.pay_money_bg);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_amount;
        private MyRechargeAdapter.OnItemClickListener onItemClickListener;

        public MyViewHolder(View itemView, MyRechargeAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
            tv_amount = itemView.findViewById(R.id.tv_amount);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition can be -1 while a layout change is pending; it is passed on
                // unchanged.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
