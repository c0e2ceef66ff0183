/*
 * Shows the reset history of one water-filter stage and lets the user send a reset command for
 * that stage to the current device. onCreate reads the stage type and a FilterDetailBean from the
 * intent and registers for device messages. setcontent then takes that stage's percent, flux and
 * time values from the bean, wires the clicks, loads the history once and builds the confirm
 * dialog. A confirmed reset goes out through DeviceManager, and a matching "188c" reply from the
 * same device reloads the history. The message listener is removed again in onDestroy.
 */
package com.bradavan.jingshuiqipz.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dialogutils.view.ConfirmDialog;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.ResetHistoryAdapter;
import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.device.DeviceInfoManager;
import com.bradavan.jingshuiqipz.result.Restoration;
import com.bradavan.jingshuiqipz.result.RestorationResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_resthistory)
public class RestHistoryActivity extends BaseActivity implements View.OnClickListener, DeviceInfoManager.OnMessageListener {

    /**
     * 复位类型标识
     */
    //pp
    public static final String RESET_TYPE_PP = "1";
    //udf
    public static final String RESET_TYPE_UDF = "2";
    //cto
    public static final String RESET_TYPE_CTO = "3";
    //ro
    public static final String RESET_TYPE_RO = "4";
    //t33
    public static final String RESET_TYPE_T33 = "5";
    /**
     * 复位类型,默认值为pp
     */
    private String resetType = RESET_TYPE_PP;

    /**
     * Intent extra key holding one of the RESET_TYPE_ strings; the value also goes into the
     * history request and picks the command suffix.
     */
    public static final String EXTRA_RESET_TYPE = "extra_reset_type";


    /**
     * 返回按钮
     */
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    /**
     * 标题
     */
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    /**
     * 重置按钮
     */
    @ViewById(R.id.tv_save)
    TextView tvReset;

    /**
     * 历史记录列表
     */
    @ViewById(R.id.elv_reset_history)
    ListView historyLv;

    /**
     * 无数据提示
     */
    @ViewById(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * 复位历史记录数据集合
     */
    List<Restoration> data = new ArrayList<>();

    /**
     * 复位历史记录适配器
     */
    private ResetHistoryAdapter historyAdapter;

    /**
     * Filter status passed in by the caller under Constants.FILTER_BEAN; only the fields for the
     * current stage are read.
     */
    FilterDetailBean detailBean;

    Button btnAffirm;

    Button btnCancel;

    /**
     * Input field from the dialog_force_wash layout, looked up in setcontent.
     */
    EditText etValue;

    /**
     * The three values below are copied from detailBean for the current stage in setcontent;
     * sumTimeVal feeds the reset command and usePercent decides which dialog a reset tap opens.
     */
    private int sumTimeVal;
    private int sumValue;
    private int usePercent;

    /**
     * Built once in setcontent and shown or dismissed from onClick; onClick assumes setcontent has
     * already run.
     */
    private Dialog dialog;
    private View dialogContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default with the caller's value, so the switches below only match when the
        // extra is one of the five constants.
        resetType = getIntent().getStringExtra(EXTRA_RESET_TYPE);
        DeviceInfoManager.getInstance().addMessageListener(this);
        // getExtras() is used without a null check, so callers must always start this screen with
        // extras.
        detailBean = (FilterDetailBean) getIntent().getExtras().getSerializable(Constants.FILTER_BEAN);
    }

    @Override
    protected void onDestroy() {
        DeviceInfoManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.Reset_history);
        // A type that matches no case keeps the generic title set above and leaves all three
        // values at 0.
        switch (resetType) {
            case RESET_TYPE_PP:
                tvTitle.setText("一级滤芯");
                usePercent = detailBean.pp1Percent;
                sumValue = detailBean.pp1SumFluxVal;
                sumTimeVal = detailBean.pp1SumTimeVal;
                break;
            case RESET_TYPE_UDF:
                tvTitle.setText("二级滤芯");
                usePercent = detailBean.c1Percent;
                sumValue = detailBean.c1SumFluxVal;
                sumTimeVal = detailBean.c1SumTimeVal;
                break;
            case RESET_TYPE_CTO:
                tvTitle.setText("三级滤芯");
                usePercent = detailBean.pp2Percent;
                sumValue = detailBean.pp2SumFluxVal;
                sumTimeVal = detailBean.pp2SumTimeVal;
                break;
            case RESET_TYPE_RO:
                tvTitle.setText("四级滤芯");
                usePercent = detailBean.roPercent;
                sumValue = detailBean.roSumFluxVal;
                sumTimeVal = detailBean.roSumTimeVal;
                break;
            case RESET_TYPE_T33:
                tvTitle.setText("五级滤芯");
                usePercent = detailBean.c2Percent;
                sumValue = detailBean.c2SumFluxVal;
                sumTimeVal = detailBean.c2SumTimeVal;
                break;
        }

        ivBack.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvReset.setVisibility(View.VISIBLE);
        tvReset.setText(R.string.reset);

        // Creating the adapter only when it is missing means the history request is made here just
        // once; later reloads come from onMessage.
        if (historyAdapter == null) {
            historyAdapter = new ResetHistoryAdapter(this, data);
            historyLv.setAdapter(historyAdapter);
            getData();
        }

        // The dialog view is inflated without a parent because the Dialog becomes its container.
        dialogContentView = View.inflate(this, R.layout.dialog_force_wash, null);
        etValue = dialogContentView.findViewById(R.id.et_value);

        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(dialogContentView);
        btnAffirm = dialogContentView.findViewById(R.id.btn_affirm);
        btnCancel = dialogContentView.findViewById(R.id.btn_cancel);
        btnAffirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_save:
                // A reset is offered only below 20 percent: usePercent 15 opens the input dialog,
                // while 20 or more shows the "no reset needed" hint.
                if (usePercent < 20) {
                    dialog.show();
                } else {
                    showHintDialog();
                }
                break;
            case R.id.btn_affirm:
                // The command is sent before the dialog closes. Success is reported only later,
                // through onMessage, not through the send callback.
                sendFilterCommand();
                dialog.dismiss();
                break;
        }
    }

    private void showHintDialog() {
        // Both listener methods are empty, so either button just closes the hint.
        new ConfirmDialog(this).setContent("此滤芯当前寿命尚充足，不需要复位！").setResultListener(new ConfirmDialog.OnResultListener() {
            @Override
            public void onOk(DialogInterface dialog) {

            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        })
                .setTitle("无需复位")
                .show();
    }

    /**
     * Loads the reset records for the current device and stage. The list is rebuilt only when
     * errcode is 0, and the empty view is then toggled.
     */
    void getData() {
        String deviceId = App.getInstance().getCurrentDevice().deviceId;
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<RestorationResult> observable = service.restoration(ParamsHelper.restoration(deviceId, resetType));
        // The request runs on the io scheduler and results arrive on the main thread, so the views
        // can be changed in onNext.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<RestorationResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                MyToast.showToas(R.string.net_error);
            }

            @Override
            public void onNext(RestorationResult restorationResult) {
                if (restorationResult.errcode == 0) {
                    data.clear();
                    // Walking the array from the end reverses the server's order, and records
                    // whose type differs from resetType are skipped.
                    for (int i = restorationResult.data.length - 1; i >= 0; i--) {
                        if (restorationResult.data[i].type.equals(resetType)) {
                            data.add(restorationResult.data[i]);
                        }
                    }
                    historyAdapter.notifyDataSetChanged();
                }

                // This also runs when errcode is non-zero, so the empty or list view then reflects
                // the previous contents of data.
                if (data.size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                    historyLv.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                    historyLv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds an 18-character hex string: eight zeros, the run time as four hex digits, four zeros
     * and a two-digit stage code.
     */
    private void sendFilterCommand() {
        int hour = sumTimeVal;
        String hourStr = Integer.toHexString(hour);
        hourStr = "0000" + hourStr;

        // Keeps the last four hex digits. For example, 300 hours gives "12c", then "000012c", then
        // "012c", and the PP command is "00000000012c000001". Values over 0xffff lose their upper
        // digits, so 70000 (0x11170) becomes "1170".
        hourStr = hourStr.substring(hourStr.length() - 4);
        hourStr = "00000000" + hourStr + "0000";
        String command = null;
        // The suffix follows the stage type from "01" to "05". For an unmatched type, command
        // stays null.
        switch (resetType) {
            case RESET_TYPE_PP:
                command = hourStr + "01";
                break;
            case RESET_TYPE_UDF:
                command = hourStr + "02";
                break;
            case RESET_TYPE_CTO:
                command = hourStr + "03";
                break;
            case RESET_TYPE_RO:
                command = hourStr + "04";
                break;
            case RESET_TYPE_T33:
                command = hourStr + "05";
                break;
        }
        Device device = App.getInstance().getCurrentDevice();
        // Sent by the device's mac to the current device, which getCurrentDevice must return
        // non-null here.
        DeviceManager.sendMessage(device.mac, "108c", command, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object result, int code) {

            }

            @Override
            public void onFail(Object error, int errorCode, String errorMsg) {
                MyToast.showToas("操作失败");
            }
        });
    }

    @Override
    public void onMessage(String mac, final String msgType, byte[] msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        // Ignores messages when no device is selected or when they come from another device.
        if (device == null || !device.mac.equals(mac)) {
            return;
        }

        // Moves to the UI thread before showing the toast and starting the reload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgType.equals("188c")) {
                    MyToast.showToas(R.string.reset_success);
                    // Fetches the history again after a successful reset so the new record
                    // appears.
                    getData();
                }
            }
        });

    }
}
