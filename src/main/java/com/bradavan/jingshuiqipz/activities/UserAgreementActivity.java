/*
 * Screen with a user-agreement title whose back icon closes it; AndroidAnnotations injects the
 * views, then runs init.
 */
package com.bradavan.jingshuiqipz.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_agreement)
public class UserAgreementActivity extends BaseActivity {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @AfterViews
    void init() {
        tvTitle.setText(R.string.user_agreement);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_nav_left) {
            finish();
        }
    }
}
