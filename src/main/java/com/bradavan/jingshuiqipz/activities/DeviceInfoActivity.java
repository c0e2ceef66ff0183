/*
 * Lets the user view and edit the service address and contact phone of the current device.
 * onCreate requests the stored address, and its result fills the region, street and phone fields
 * and pushes them into the views. Tapping the address row opens a three-level picker; the zone
 * list is loaded from the server on first use and cached for later taps. The save button validates
 * the form and posts the address back, closing the screen on success. All three requests run on
 * the IO scheduler, report on the main thread and share onError for failures.
 */
package com.bradavan.jingshuiqipz.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.AddressZoneResult;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.DeviceAddressResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.bradavan.jingshuiqipz.view.MyAddressPicker;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_device_info)
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_ADD_DEVICE = 1; // 添加设备界面
    public static final int TYPE_SET_DEVICE_ADDRESS = 0; // 设置设备位置界面

    /**
     * Filled from the launching intent's "type" extra; it keeps the address-setting default when
     * the extra is absent.
     */
    @Extra("type")
    int type = TYPE_SET_DEVICE_ADDRESS;

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;// 返回键
    @ViewById(R.id.tv_title)
    TextView tvTitle; // 标题
    @ViewById(R.id.elv_reset_history)
    ListView historyLv; // 设备的重置历史
    @ViewById(R.id.tv_empty)
    TextView tvEmpty; // 空数据提示
    @ViewById(R.id.tv_address)
    TextView tvAddress;
    @ViewById(R.id.tv_save)
    TextView tvSave;
    @ViewById(R.id.ll_address)
    LinearLayout llAddress;
    @ViewById(R.id.et_detailed_address)
    EditText etDetailedAddress;
    @ViewById(R.id.et_phone)
    EditText etPhone;

    /**
     * Stays null until the first successful zone request. address() treats null as the signal to
     * fetch, so a failed request leaves it null and the next tap retries.
     */
    List<AddressZoneResult.ProvinceBean> addrData = null; // 地址三级列表
    /**
     * Empty defaults make the address label and fields show nothing, rather than "null", before
     * the stored address arrives.
     */
    private String deviceProvince = "";
    private String deviceCity = "";
    private String deviceCounty = "";
    private String deviceAddress = "";
    private String contactNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started from onCreate, apart from view binding. The result may arrive before or after
        // setcontent runs, which is why both call updateAddressInfo.
        getDeviceAddress();
    }

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.device_info);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvSave.setVisibility(View.VISIBLE);
        llAddress.setOnClickListener(this);
        updateAddressInfo();
    }

    /**
     * Called from setcontent and from deviceAddressResult. The null check skips the update when
     * the views are not yet bound, and the later call fills them.
     */
    void updateAddressInfo() {
        if (tvAddress != null) {
            tvAddress.setText(deviceProvince + deviceCity + deviceCounty);
            etDetailedAddress.setText(deviceAddress);
            // Puts the cursor after the loaded text so editing continues at its end; skipped when
            // no street was loaded.
            if (!TextUtils.isEmpty(deviceAddress)) {
                etDetailedAddress.setSelection(etDetailedAddress.length());
            }
            etPhone.setText(contactNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.ll_address:
                address();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getDeviceAddress() {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);

        // Expects a current user and a current device to be set in App; their uid, token and
        // deviceId identify the request.
        User currentUser = App.getInstance().getCurrentUser();
        Device device = App.getInstance().getCurrentDevice();

        service.getDeviceAddress(ParamsHelper.buildGetDeviceAddressParams(currentUser.uid, currentUser.token, device.deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        result -> deviceAddressResult(result),
                        throwable -> onError(throwable));
    }

    /**
     * errcode 0 replaces all five cached fields with the server values and refreshes the views;
     * any other code keeps the defaults and shows errmsg.
     */
    final void deviceAddressResult(DeviceAddressResult result) {
        closeProgressDialog();
        if (result.errcode == 0) {
            deviceProvince = result.data.province;
            deviceCity = result.data.city;
            deviceCounty = result.data.district;
            deviceAddress = result.data.address;
            contactNumber = result.data.contact_number;

            updateAddressInfo();
        } else {
            MyToast.showToas(result.errmsg);
        }
    }

    private void getZone() {

        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);

        User currentUser = App.getInstance().getCurrentUser();

        service.getZone(ParamsHelper.buildUidTokenParams(currentUser.uid, currentUser.token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        result -> zoneResult(result),
                        throwable -> onError(throwable));
    }

    /**
     * On success the zone list is cached in addrData before the picker opens, so later taps on the
     * address row skip the request.
     */
    final void zoneResult(AddressZoneResult addressZoneResult) {
        closeProgressDialog();
        if (addressZoneResult.getErrcode() == 0) {
            addrData = addressZoneResult.getData();
            MyAddressPicker picker = new MyAddressPicker(this, addrData);
            picker.setOnAddressPickListener(new MyAddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(AddressZoneResult.ProvinceBean province, AddressZoneResult.CityBean city, AddressZoneResult.CountyBean county) {
                    // A pick updates only the three region fields and the label; street and phone
                    // keep what was typed.
                    deviceProvince = province.getName();
                    deviceCity = city.getName();
                    deviceCounty = county.getName();
                    tvAddress.setText(deviceProvince + deviceCity + deviceCounty);
                }
            });
            picker.show();
        } else {
            MyToast.showToas(addressZoneResult.getErrmsg());
        }
    }

    /**
     * Shared by all three requests: it hides any progress dialog and shows the generic network
     * error toast.
     */
    final void onError(Throwable t) {
        closeProgressDialog();
        MyToast.showToas(R.string.net_error);
    }


    private void address() {
        if (addrData == null) {
            // The dialog stays up until zoneResult or onError closes it.
            showProgressDialog(R.string.getting_address_list, false, false);
            getZone();
        } else {
            MyAddressPicker picker = new MyAddressPicker(this, addrData);
            picker.setOnAddressPickListener(new MyAddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(AddressZoneResult.ProvinceBean province, AddressZoneResult.CityBean city, AddressZoneResult.CountyBean county) {
                    deviceProvince = province.getName();
                    deviceCity = city.getName();
                    deviceCounty = county.getName();
                    tvAddress.setText(province.getName() + city.getName() + county.getName());
                }
            });
            picker.show();
        }
    }

    private void save() {
        // Checks stop at the first failure: region label, then street, then phone presence, then
        // phone format via StringUtils.isMobilePhone.
        if (StringUtils.isEmpty(tvAddress.getText().toString())) {
            MyToast.showToas(getString(R.string.input_adddress_please));
            return;
        }

        if (StringUtils.isEmpty(etDetailedAddress.getText().toString())) {
            MyToast.showToas(getString(R.string.input_detailed_adddress_please));
            return;
        }

        if (StringUtils.isEmpty(etPhone.getText().toString())) {
            MyToast.showToas(getString(R.string.input_phone_please));
            return;
        }

        String phone = etPhone.getText().toString();
        if (!StringUtils.isMobilePhone(phone)) {
            MyToast.showToas(getString(R.string.input_phone_error));
            return;
        }


        showProgressDialog(R.string.saving_edit, false, false);
        String detailedAddress = etDetailedAddress.getText().toString();
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        User currentUser = App.getInstance().getCurrentUser();
        Device device = App.getInstance().getCurrentDevice();
        // The region sent comes from the three fields set by the server result or the picker, not
        // from the tvAddress text. Street and phone are read from the edit fields at tap time.
        service.bindDeviceAddress(
                ParamsHelper.buildBindDeviceAddressParams(
                        currentUser.uid,
                        currentUser.token,
                        deviceProvince,
                        deviceCity,
                        deviceCounty,
                        detailedAddress,
                        device.deviceId, phone))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        result -> saveResult(result),
                        throwable -> onError(throwable));
    }

    /**
     * errcode 0 confirms and closes the screen, and 400001 asks the user to pick the region again.
     * Any other code shows the server's errmsg and keeps the form open.
     */
    final void saveResult(BaseResult result) {
        closeProgressDialog();
        if (result.errcode == 0) {
            MyToast.showToas(R.string.save_success);
            finish();
        } else if (result.errcode == 400001) {
            MyToast.showToas("请重新选择地址");
        } else {
            MyToast.showToas(result.errmsg);
        }
    }
}
