/*
 * Shows a list of LeaseRulesData entries as rows built by RechargeHolder and tracks which one is
 * chosen through each entry's isSelect flag. Callers pick a row with setCurrentItemSelect and
 * later read the choice back with getSelectItem.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bradavan.jingshuiqipz.adapter.holder.RechargeHolder;
import com.bradavan.jingshuiqipz.result.LeaseRulesData;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class RechargeAdapter extends RecyclerArrayAdapter<LeaseRulesData> {

    public RechargeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RechargeHolder(parent);
    }

    /**
     * Sets the flag only on the entry at position and clears it on every other entry, then rebinds
     * all rows so their look matches. A position outside the list leaves nothing selected.
     */
    public void setCurrentItemSelect(int position) {
        List<LeaseRulesData> allData = getAllData();
        for (int i = 0; i < allData.size(); i++) {
            LeaseRulesData leaseRulesData = allData.get(i);
            if (position == i) {
                leaseRulesData.isSelect = true;
            } else {
                leaseRulesData.isSelect = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first flagged entry, or null when none is flagged.
     */
    public LeaseRulesData getSelectItem() {
        List<LeaseRulesData> allData = getAllData();
        for (LeaseRulesData rulesData : allData) {
            if (rulesData.isSelect) {
                return rulesData;
            }
        }
        return null;
    }
}
