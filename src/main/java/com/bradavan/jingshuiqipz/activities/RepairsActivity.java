/*
 * Lets the user report a fault with the current device by choosing one of four fault types, typing
 * an optional description and giving a contact phone. setContent routes every clickable view to
 * onClick and prefills the phone from the current user. onClick keeps repairs_type and the four
 * radio buttons in step, and the submit view calls repairs. repairs validates the input and sends
 * the report on an IO thread, then handles the reply on the main thread. getDeviceAddress,
 * deviceAddressResult and onError form a second request path that overwrites the phone field with
 * the device's contact number.
 */
package com.bradavan.jingshuiqipz.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.DeviceAddressResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 一键报修界面
 */

@EActivity(R.layout.activity_repairs)
public class RepairsActivity extends BaseActivity {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_submit)
    TextView tvSubmit;
    @ViewById(R.id.et_fault_detail)
    EditText etFaultDetail;
    @ViewById(R.id.rb_fault_water)
    RadioButton rbFaultWater;
    @ViewById(R.id.rb_fault_unable_boot)
    RadioButton rbFaultUnableBoot;
    @ViewById(R.id.rb_fault_other)
    RadioButton rbFaultOther;
    @ViewById(R.id.rb_fault_network_outage)
    RadioButton rbFaultNetworkOutage;
    @ViewById(R.id.et_fault_phone)
    EditText etFaultPhone;

    private String phone;
    /**
     * Holds -1 until a fault type is clicked, and repairs refuses to submit while it is still -1;
     * otherwise it holds one of the four constants below, which is sent as text.
     */
    private int repairs_type = -1;  //报修类型
    private final int REPAIRS_TYPE_NETWORK_OUTAGE = 3;
    private final int REPAIRS_TYPE_OTHER = 4;
    private final int REPAIRS_TYPE_WATER = 1;
    private final int REPAIRS_TYPE_UNABLE_BOOT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setContent() {
        tvTitle.setText("一键报修");
        // The activity is the single listener for all six views, so onClick has to tell them apart
        // by view type and id.
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        rbFaultUnableBoot.setOnClickListener(this);
        rbFaultOther.setOnClickListener(this);
        rbFaultNetworkOutage.setOnClickListener(this);
        rbFaultWater.setOnClickListener(this);

        // Only a non-empty stored phone is copied in; the field stays editable and is what repairs
        // actually validates and sends.
        User currentUser = App.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(currentUser.phone)){
            etFaultPhone.setText(currentUser.phone);
        }
    }

    private void getDeviceAddress() {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        User currentUser = App.getInstance().getCurrentUser();
        Device device = App.getInstance().getCurrentDevice();

        // The request carries the user id, token and current device id; results are observed on
        // the main thread so the handlers below can touch views and toasts.
        Observable<DeviceAddressResult> observable = service.getDeviceAddress(ParamsHelper.buildGetDeviceAddressParams(currentUser.uid, currentUser.token, device.deviceId));
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(result -> {deviceAddressResult(result);}, throwable -> {onError(throwable);});
    }

    final void deviceAddressResult(DeviceAddressResult result){
        // The progress dialog is closed on both the success and the error-code path, and onError
        // closes it too.
        closeProgressDialog();
        if (result.errcode == 0){
            // An errcode of 0 counts as success and replaces whatever phone was in the field with
            // the returned contact number.
            etFaultPhone.setText(result.data.contact_number);
        }else {
            MyToast.showToas(result.errmsg);
        }
    }

    final void onError(Throwable throwable){
        closeProgressDialog();
        MyToast.showToas(R.string.net_error);
    }

    @Override
    public void onClick(View v) {
        // Each radio case sets the type and explicitly checks its own button while unchecking the
        // other three, so exactly one of the four shows as checked after any click.
        if (v instanceof RadioButton){
            switch (v.getId()){
                case R.id.rb_fault_water:
                    repairs_type = REPAIRS_TYPE_WATER;
                    rbFaultUnableBoot.setChecked(false);
                    rbFaultWater.setChecked(true);
                    rbFaultOther.setChecked(false);
                    rbFaultNetworkOutage.setChecked(false);
                    break;
                case R.id.rb_fault_unable_boot:
                    repairs_type = REPAIRS_TYPE_UNABLE_BOOT;
                    rbFaultUnableBoot.setChecked(true);
                    rbFaultWater.setChecked(false);
                    rbFaultOther.setChecked(false);
                    rbFaultNetworkOutage.setChecked(false);
                    break;
                case R.id.rb_fault_network_outage:
                    repairs_type = REPAIRS_TYPE_NETWORK_OUTAGE;
                    rbFaultUnableBoot.setChecked(false);
                    rbFaultWater.setChecked(false);
                    rbFaultOther.setChecked(false);
                    rbFaultNetworkOutage.setChecked(true);
                    break;
                case R.id.rb_fault_other:
                    repairs_type = REPAIRS_TYPE_OTHER;
                    rbFaultUnableBoot.setChecked(false);
                    rbFaultWater.setChecked(false);
                    rbFaultOther.setChecked(true);
                    rbFaultNetworkOutage.setChecked(false);
                    break;
            }
        }else {
            // Only the back arrow and the submit view reach this branch; any other id is ignored.
            switch (v.getId()){
                case R.id.iv_nav_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    repairs();
                    break;
            }
        }
    }

    private void repairs() {
        String detail = etFaultDetail.getText().toString();
        String phone = etFaultPhone.getText().toString();
        // Checks run in a fixed order and only the first failure is shown: with an empty phone and
        // no type chosen, the user sees only the phone prompt.
        if (TextUtils.isEmpty(phone)){
            MyToast.showToas("请输入您的联系电话");
        }else if (repairs_type == -1){
            MyToast.showToas("请选择故障类型");
        }else if (!StringUtils.isMobilePhone(phone)){
            MyToast.showToas("请输入正确的手机号格式");
        }else {
            if(!TextUtils.isEmpty(detail)){
                // Removes every plain space, not just the ends, so " no water now " is sent as
                // "nowaternow".
                detail = detail.trim().replace(" ","");
            }

            Device device = App.getInstance().getCurrentDevice();
            WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
            // The type goes out as its decimal string, for example a network outage is sent as
            // "3"; the phone is trimmed here although it was validated untrimmed.
            Observable<BaseResult> observable = service.faultRepair(ParamsHelper.buildFailRepairs(device.deviceId, String.valueOf(repairs_type), detail, phone.trim()));
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport failure only shows a toast, so the screen stays open
                            // with the input intact for another try.
                            MyToast.showToas("网络异常");
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            Log.d(TAG, "onNext: ----"+baseResult.errcode);
                            // The screen closes only on errcode 0, but the server's errmsg is
                            // shown in both cases.
                            if (baseResult.errcode == 0){
                                finish();
                            }
                            MyToast.showToas(baseResult.errmsg);
                        }
                    });

        }
    }
}
