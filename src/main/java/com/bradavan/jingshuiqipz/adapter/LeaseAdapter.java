/*
 * Single-selection list of lease plans, each row drawn by LeaseHolder. The selection lives in each
 * item's isSelect flag: setCurrentItemSelect marks only the given index and redraws, and
 * getSelectItem returns the first flagged item or null when none is flagged.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bradavan.jingshuiqipz.adapter.holder.LeaseHolder;
import com.bradavan.jingshuiqipz.result.LeaseRulesData;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class LeaseAdapter extends RecyclerArrayAdapter<LeaseRulesData> {


    public LeaseAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {



        return new LeaseHolder(parent);
    }


    public void setCurrentItemSelect(int index){

        List<LeaseRulesData> list  = getAllData();
        for(int i=0;i<list.size();i++){
            LeaseRulesData rulesData = list.get(i);
            // Every item is rewritten, so an index outside 0..size-1 (for example -1) clears the
            // selection.
            rulesData.isSelect = (index==i);
        }
        notifyDataSetChanged();
    }

    public LeaseRulesData getSelectItem(){
        LeaseRulesData select = null;

        List<LeaseRulesData> lists = getAllData();

        for(LeaseRulesData rulesData:lists){

            if(rulesData.isSelect){
                select = rulesData;
                return select;
            }
        }

        return select;
    }

}
