/*
 * Lists the five filter stages that can be reset and opens RestHistoryActivity for the one chosen.
 * A row click starts from a copy of the extras this screen was opened with, which carry the
 * FilterDetailBean when it is opened from FilterElementActivity. It then adds that row's
 * extra_reset_type, while the back arrow finishes the screen instead.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_filter_element_reset)
public class FilterElementResetActivity extends BaseActivity {


    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.rl_pp)
    RelativeLayout rlPP;
    @ViewById(R.id.rl_udf)
    RelativeLayout rlUDF;
    @ViewById(R.id.rl_ro)
    RelativeLayout rlRo;
    @ViewById(R.id.rl_t33)
    RelativeLayout rlT33;
    @ViewById(R.id.rl_cto)
    RelativeLayout rlCto;


    @AfterViews
    void setcontent() {


        tvTitle.setText(R.string.filter_element_reset);
        ivBack.setOnClickListener(this);
        rlPP.setOnClickListener(this);
        rlUDF.setOnClickListener(this);
        rlCto.setOnClickListener(this);
        rlRo.setOnClickListener(this);
        rlT33.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The intent is built before the switch so every row shares the copied extras; the screen
        // expects to be opened with extras.
        Intent intent = new Intent(this, RestHistoryActivity_.class);
        intent.putExtras(this.getIntent().getExtras());

        switch (v.getId()) {
            case R.id.rl_pp:
                intent.putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_PP);
                break;
            case R.id.rl_udf:
                intent.putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_UDF);
                break;
            case R.id.rl_cto:
                intent.putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_CTO);
                break;
            case R.id.rl_ro:
                intent.putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_RO);
                break;
            case R.id.rl_t33:
                intent.putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_T33);
                break;
            case R.id.iv_nav_left:
                finish();
                // return skips startActivity, so the back arrow does not also open the history
                // screen.
                return;
            default:
                // Any other view id starts the history screen without a reset type.
                break;
        }
        startActivity(intent);
    }
}
