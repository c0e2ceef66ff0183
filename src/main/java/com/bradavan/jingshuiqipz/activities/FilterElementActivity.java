/*
 * Shows the remaining life of five filter stages as percent bars and opens the reset screens.
 * onCreate takes the FilterDetailBean passed under Constants.FILTER_BEAN. After the views bind,
 * setData asks DeviceInfoManager for the current device's last data. When the bean is present,
 * updateDeviceData draws each stage with setProgressDetail and shows the warning text if any stage
 * is below 5%. Tapping a bar opens RestHistoryActivity with this screen's extras and that stage's
 * reset type. The reset link asks for confirmation and then opens FilterElementResetActivity with
 * the bean.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavan.dialogutils.view.ConfirmDialog;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.device.DeviceInfoManager;
import com.bradavan.jingshuiqipz.toast.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 滤芯管理
 */
@EActivity(R.layout.activity_filter_element)
public class FilterElementActivity extends BaseActivity implements View.OnClickListener {


    @ViewById(R.id.tv_title)
    TextView tv_title;


    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    @ViewById(R.id.tv_reset_history)
    TextView resetHistoryTv;

    @ViewById(R.id.tv_pp1_value)
    TextView pp1ValueTv;
    @ViewById(R.id.vpb_pp1)
    ProgressBar pp1Vpb;

    @ViewById(R.id.tv_c1_value)
    TextView c1ValueTv;
    @ViewById(R.id.vpb_c1)
    ProgressBar c1Vpb;

    @ViewById(R.id.tv_pp2_value)
    TextView pp2ValueTv;
    @ViewById(R.id.vpb_pp2)
    ProgressBar pp2Vpb;

    @ViewById(R.id.tv_ro_value)
    TextView roValueTv;
    @ViewById(R.id.vpb_ro)
    ProgressBar roVpb;

    @ViewById(R.id.tv_c2_value)
    TextView c2ValueTv;
    @ViewById(R.id.vpb_c2)
    ProgressBar c2Vpb;

    @ViewById(R.id.warn_text)
    TextView warnText;

    /**
     * Percent below which a stage is drawn in red: with 5, a stage at 4% is red and one at 5% is
     * normal.
     */
    private int minFilterWarnValue = 5;
    FilterDetailBean detailBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is read before the views bind, so it is ready when setcontent runs; if the
        // FILTER_BEAN key is missing, detailBean stays null, which skips drawing and blocks the
        // reset dialog.
        detailBean = (FilterDetailBean) getIntent().getExtras().getSerializable(Constants.FILTER_BEAN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @AfterViews
    void setcontent() {
        tv_title.setText(R.string.filter_element_title);
        ivBack.setOnClickListener(this);
        resetHistoryTv.setOnClickListener(this);
        pp1Vpb.setOnClickListener(this);
        c1Vpb.setOnClickListener(this);
        pp2Vpb.setOnClickListener(this);
        roVpb.setOnClickListener(this);
        c2Vpb.setOnClickListener(this);
        setData();
    }

    private void setData() {
        // A current device must be set in App; the return value is not used, and the screen is
        // drawn from detailBean.
        DeviceInfoManager.getInstance().getLastDeviceData(App.getInstance().getCurrentDevice().mac);

        // With no bean, the bars keep their layout defaults.
        if (detailBean != null) {
            updateDeviceData();
        }

    }
    private float pp1Percent;
    private float c1Percent;
    private float pp2Percent;
    private float roPercent;
    private float c2Percent;

    /**
     * Sets one stage's bar and its "N%" label and returns whether that stage needs a warning.
     * Example: 3 gives "3%", red text, the red bar drawable and true; 60 gives "60%", normal
     * colours and false.
     */
    private boolean setProgressDetail(int percent, ProgressBar progressBar, TextView textView) {

        boolean isWarn = false;
        progressBar.setProgress(percent);
        textView.setText(percent + "%");
        if (percent < minFilterWarnValue) {
            textView.setTextColor(getResources().getColor(R.color.round_red_color_progress));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
        } else {
            textView.setTextColor(getResources().getColor(R.color.filter_text_color));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        }


        // The warning test uses a fixed 5 rather than minFilterWarnValue; while that field is 5,
        // the colour and the warning agree.
        if (percent < 5) {
            isWarn = true;
        }
        return isWarn;
    }

    private void updateDeviceData() {
        try {
            boolean pp1IsWarn, c1IsWarn, pp2IsWarn, roIsWarn, c2IsWarn;
            // The bean's pp1, c1, pp2, ro and c2 percents feed the bars and labels of the same
            // names.
            pp1IsWarn = setProgressDetail(detailBean.pp1Percent, pp1Vpb, pp1ValueTv);
            c1IsWarn = setProgressDetail(detailBean.c1Percent, c1Vpb, c1ValueTv);
            pp2IsWarn = setProgressDetail(detailBean.pp2Percent, pp2Vpb, pp2ValueTv);
            roIsWarn = setProgressDetail(detailBean.roPercent, roVpb, roValueTv);
            c2IsWarn = setProgressDetail(detailBean.c2Percent, c2Vpb, c2ValueTv);

            // One stage under 5% is enough to show the warning; INVISIBLE keeps the text's layout
            // space when it is hidden.
            boolean isWarn = pp1IsWarn || c1IsWarn || pp2IsWarn || roIsWarn || c2IsWarn ? true : false;
            warnText.setVisibility(isWarn ? View.VISIBLE : View.INVISIBLE);

        } catch (Exception e) {
            // An exception stops drawing at that stage, and it is only printed; the stages already
            // drawn stay as they are.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vpb_pp1:
                // Each bar opens the reset history for its stage. It copies every extra this
                // screen received, the bean included, and adds extra_reset_type: pp1 maps to PP,
                // c1 to UDF, pp2 to CTO, ro to RO and c2 to T33.
                startActivity(new Intent(this, RestHistoryActivity_.class).putExtras(getIntent()).putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_PP));
                break;
            case R.id.vpb_c1:
                startActivity(new Intent(this, RestHistoryActivity_.class).putExtras(getIntent()).putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_UDF));
                break;
            case R.id.vpb_pp2:
                startActivity(new Intent(this, RestHistoryActivity_.class).putExtras(getIntent()).putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_CTO));
                break;
            case R.id.vpb_ro:
                startActivity(new Intent(this, RestHistoryActivity_.class).putExtras(getIntent()).putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_RO));
                break;
            case R.id.vpb_c2:
                startActivity(new Intent(this, RestHistoryActivity_.class).putExtras(getIntent()).putExtra("extra_reset_type", RestHistoryActivity.RESET_TYPE_T33));
                break;
            case R.id.tv_reset_history:
                // The reset flow needs the bean; without it the user gets a network-error toast
                // instead.
                if (detailBean != null) {
                    showResetConfirmDialog();
                } else {
                    MyToast.showToas("手机网络异常");
                }
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 确认重置滤芯信息
     */
    private void showResetConfirmDialog() {
        new ConfirmDialog(this).setContent("更换新滤芯后，需要复位并重新计算滤芯寿命。是否现在复位滤芯？").setResultListener(new ConfirmDialog.OnResultListener() {
            @Override
            public void onOk(DialogInterface dialog) {
                // Confirming passes the same bean on under FILTER_BEAN, so the reset screen can
                // forward it with its own extras.
                Intent intent = new Intent(FilterElementActivity.this, FilterElementResetActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.FILTER_BEAN, detailBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setTitle("请确认").show();
    }
}
