/*
 * Shows a settings screen whose back arrow closes it and whose three rows (user settings, change
 * password, log out) each just pop a toast with the matching string. AndroidAnnotations injects
 * the views before setcontent runs, which routes every clickable view to the one onClick
 * dispatcher.
 */
package com.bradavan.jingshuiqipz.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.toast.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.rl_user_setting)
    RelativeLayout rlUserSetting;
    @ViewById(R.id.rl_change_password)
    RelativeLayout rlChangePassword;
    @ViewById(R.id.rl_log_out)
    RelativeLayout rlLogOut;

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.setting);
        ivBack.setOnClickListener(this);
        rlUserSetting.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);
        rlLogOut.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Picks the action by the clicked view's id; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_nav_left:
                // The back arrow ends this activity.
                finish();

                break;
            case R.id.rl_user_setting:
                MyToast.showToas(getString(R.string.user_setting));
                break;
            case R.id.rl_change_password:
                MyToast.showToas(getString(R.string.modify_password));
                break;
            case R.id.rl_log_out:
                MyToast.showToas(getString(R.string.log_out));
                break;
        }
    }
}
