/*
 * An AndroidAnnotations activity that collects a user's sex, nickname, birthday, phone, mail and
 * home address, then sends them in one save request. Taps go through onClick to dialogs or
 * pickers, which store each accepted value in a member field and echo it into its TextView. The
 * province/city/county tree is fetched lazily on the first address tap and cached in addrData for
 * later taps. saveUserInfo posts every field through WaterCleanService. On success it copies the
 * non-empty values into the current User, calls save on it, opens MainActivity_ and finishes.
 */
package com.bradavan.jingshuiqipz.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.AddressZoneResult;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.bradavan.jingshuiqipz.view.ConfirmDialog;
import com.bradavan.jingshuiqipz.view.CustomDialog;
import com.bradavan.jingshuiqipz.view.MyAddressPicker;

import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_start_personinfo)
public class StartPersonInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_sex_male)
    TextView tvSexMale;
    @ViewById(R.id.tv_sex_female)
    TextView tvSexFeMale;
    @ViewById(R.id.tv_birthday)
    TextView tvBirthday;
    @ViewById(R.id.rl_birthday)
    RelativeLayout rlBirthday;
    @ViewById(R.id.tv_family_address)
    TextView tvFamilyAddress;
    @ViewById(R.id.rl_family_address)
    LinearLayout rlFamilyAddress;
    @ViewById(R.id.tv_phone)
    TextView tvPhone;
    @ViewById(R.id.rl_phone)
    RelativeLayout rlPhone;
    @ViewById(R.id.tv_mail)
    TextView tvMail;
    @ViewById(R.id.rl_mail)
    LinearLayout rlMail;
    @ViewById(R.id.tv_save)
    TextView tvSave;
    @ViewById(R.id.tv_nickname)
    TextView tvNickName;
    @ViewById(R.id.rl_nickname)
    RelativeLayout rlNickname;

    /**
     * Stays null until the nickname dialog returns non-empty text; while null or empty, saving
     * skips both the nickname check and the local copy.
     */
    private String mNickName;
    /**
     * Computed only inside saveUserInfo from which sex view is selected: "1" for male, "2"
     * otherwise.
     */
    private String sex = null;
    /**
     * Holds "year-month-day" as produced by the date picker; null until a date is picked on this
     * screen.
     */
    private String birth = null;
    private String mFamilyAddress = null;
    private String mPhone = null;
    private String mMail = null;
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
    /**
     * Null means the zone list has not been fetched yet; address() uses this to choose between
     * fetching and showing the picker.
     */
    List<AddressZoneResult.ProvinceBean> addrData = null;
    /**
     * Empty rather than null until an address is picked; address() preselects the picker only when
     * all three of these are non-empty.
     */
    private String homeProvince = "";
    private String homeCity = "";
    private String homeCounty = "";

    /**
     * Male starts selected, so exactly one sex view is selected at save time. The phone is
     * prefilled from the current user, so it is sent even if never edited; with no current user,
     * mPhone stays null.
     */
    @AfterViews
    void setcontent() {
        ivBack.setVisibility(View.GONE);
        tvSave.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.personal_info);
        tvSexMale.setSelected(true);
        tvSave.setOnClickListener(this);
        tvSexMale.setOnClickListener(this);
        tvSexFeMale.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlFamilyAddress.setOnClickListener(this);
        rlMail.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            mPhone = currentUser.phone;
            tvPhone.setText(currentUser.phone);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each dialog case writes the member field and the TextView only for non-empty input, so an
     * empty confirm keeps the earlier value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nickname:
                // The current nickname is passed as the hint, not as editable text.
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                if (!TextUtils.isEmpty(tvNickName.getText().toString())) {
                    confirmDialog.setEtHint(tvNickName.getText().toString());
                }
                confirmDialog.setOnConfirmListener((nickName, position) -> {
                    if (!TextUtils.isEmpty(nickName)) {
                        mNickName = nickName;
                        tvNickName.setText(mNickName);
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_birthday:
                pickBirth();
                break;
            case R.id.rl_phone:
                // The second setEtHint replaces the generic hint with the phone currently shown,
                // when there is one.
                CustomDialog phoneDialog = new CustomDialog(this);
                phoneDialog.setType(1);
                phoneDialog.setTvTitle("修改手机号");
                phoneDialog.setEtHint("请输入您的手机号");
                if (!TextUtils.isEmpty(tvPhone.getText().toString())) {
                    phoneDialog.setEtHint(tvPhone.getText().toString());
                }
                phoneDialog.setOnConfirmListener((phone, position) -> {
                    if (!TextUtils.isEmpty(phone)) {
                        mPhone = phone;
                        tvPhone.setText(mPhone);
                    }
                });
                phoneDialog.show();
                break;
            // The two sex views act as a pair: selecting one clears the other.
            case R.id.tv_sex_male:
                tvSexMale.setSelected(true);
                tvSexFeMale.setSelected(false);
                break;
            case R.id.tv_sex_female:
                tvSexMale.setSelected(false);
                tvSexFeMale.setSelected(true);
                break;
            case R.id.rl_mail:
                // Same pattern as the phone dialog, with type 2 and the mail field.
                CustomDialog mailDialog = new CustomDialog(this);
                mailDialog.setType(2);
                mailDialog.setTvTitle("修改邮箱");
                mailDialog.setEtHint("请输入您的邮箱");
                if (!TextUtils.isEmpty(tvMail.getText().toString())) {
                    mailDialog.setEtHint(tvMail.getText().toString());
                }
                mailDialog.setOnConfirmListener((mail, position) -> {
                    if (!TextUtils.isEmpty(mail)) {
                        mMail = mail;
                        tvMail.setText(mMail);
                    }
                });
                mailDialog.show();
                break;
            case R.id.rl_family_address:
                address();
                break;
            case R.id.tv_save:
                saveUserInfo();
                break;
        }
    }

    /**
     * The first tap shows a progress dialog and fetches; the picker then opens from zoneResult.
     * Later taps reuse the cached tree.
     */
    private void address() {
        if (addrData == null) {
            showProgressDialog(R.string.getting_address_list, false, false);
            getZone();
        } else {
            MyAddressPicker picker = new MyAddressPicker(this, addrData);
            picker.setOnAddressPickListener(new MyAddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(AddressZoneResult.ProvinceBean province, AddressZoneResult.CityBean city, AddressZoneResult.CountyBean county) {
                    homeProvince = province.getName();
                    homeCity = city.getName();
                    homeCounty = county.getName();
                    // The label is the three names joined with no separator, e.g. "A" + "B" + "C"
                    // gives "ABC".
                    tvFamilyAddress.setText(province.getName() + city.getName() + county.getName());
                }
            });
            if (!TextUtils.isEmpty(homeProvince) && !TextUtils.isEmpty(homeCity) && !TextUtils.isEmpty(homeCounty)) {
                picker.setSelectedItem(homeProvince, homeCity, homeCounty);
            }


            picker.show();
        }

    }

    /**
     * Uses the current user's uid and token. The request runs on the io scheduler and is delivered
     * on the main thread, where both outcomes close the progress dialog opened by address().
     */
    private void getZone() {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        User currentUser = App.getInstance().getCurrentUser();
        Observable<AddressZoneResult> zone = service.getZone(ParamsHelper.buildUidTokenParams(currentUser.uid, currentUser.token));
        zone.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> zoneResult(response),
                        throwable -> onError(throwable));
    }

    /**
     * On errcode 0 it caches the tree and opens the picker at once, so the tap that started the
     * fetch still gets a picker. No preselection is made on this path. Any other errcode shows the
     * server message and leaves addrData null, so the next tap fetches again.
     */
    final void zoneResult(AddressZoneResult addressZoneResult) {
        closeProgressDialog();
        if (addressZoneResult.getErrcode() == 0) {
            addrData = addressZoneResult.getData();
            MyAddressPicker picker = new MyAddressPicker(StartPersonInfoActivity.this, addrData);
            picker.setOnAddressPickListener(new MyAddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(AddressZoneResult.ProvinceBean province, AddressZoneResult.CityBean city, AddressZoneResult.CountyBean county) {
                    homeProvince = province.getName();
                    homeCity = city.getName();
                    homeCounty = county.getName();
                    // Produces the same concatenated label as the listener in address().
                    updateAddressInfo();
                }
            });
            picker.show();

        } else {
            MyToast.showToas(addressZoneResult.getErrmsg());
        }
    }

    /**
     * A failed request also leaves addrData null, so the next address tap retries the fetch.
     */
    final void onError(Throwable t) {
        closeProgressDialog();
        MyToast.showToas(R.string.net_error);
    }

    /**
     * Guards the bound view before writing the concatenated province, city and county.
     */
    void updateAddressInfo() {
        if (tvFamilyAddress != null) {
            tvFamilyAddress.setText(homeProvince + homeCity + homeCounty);
        }
    }

    /**
     * The progress dialog opens before validation, so every early return below must close it.
     */
    private void saveUserInfo() {
        showProgressDialog(getResources().getString(R.string.saving_edit), false, false);
        if (tvSexMale.isSelected()) {
            sex = "1";
        } else {
            sex = "2";
        }
        // The nickname is validated only when one was entered; an invalid one aborts the save with
        // a toast explaining the allowed characters.
        if (!TextUtils.isEmpty(mNickName) && !StringUtils.checkAccountMark(mNickName)) {
            MyToast.showToas("昵称只能是字母数字下划线和汉字组成，请重新确认");
            closeProgressDialog();
            return;
        }
        // Every field is passed, including ones never touched on this screen, which may still be
        // null or empty.
        Observable<BaseResult> baseResultObservable = waterCleanService.setUserInfo(ParamsHelper.buildUserInfoParams(mNickName, sex, birth,
                mPhone, mMail, homeProvince, homeCity, homeCounty));
        // A null observable is treated like a failed save, so no subscription is attempted.
        if (baseResultObservable == null) {
            closeProgressDialog();
            MyToast.showToas(getString(R.string.save_failed));
            return;
        }
        baseResultObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeProgressDialog();
                        MyToast.showToas(getString(R.string.save_failed));
                    }

                    // Only a zero errcode updates the local user; otherwise the server message is
                    // shown and the screen stays open for another try.
                    @Override
                    public void onNext(BaseResult baseResult) {
                        closeProgressDialog();
                        if (baseResult.errcode == 0) {
                            User currentUser = App.getInstance().getCurrentUser();
                            // Each value is copied only when non-empty, so fields left blank here
                            // do not overwrite what the stored user already has.
                            if (!StringUtils.isEmpty(sex)) {
                                // sex is always "1" or "2" at this point, so Integer.valueOf gets
                                // a numeric string.
                                currentUser.sex = Integer.valueOf(sex);
                            }
                            if (!StringUtils.isEmpty(birth)) {
                                currentUser.birth = birth;
                            }
                            if (!StringUtils.isEmpty(mMail)) {
                                currentUser.mail = mMail;
                            }
                            if (!StringUtils.isEmpty(mPhone)) {
                                currentUser.phone = mPhone;
                            }
                            if (!StringUtils.isEmpty(mNickName)) {
                                currentUser.nickname = mNickName;
                            }
                            if (!StringUtils.isEmpty(homeProvince)) {
                                currentUser.province = homeProvince;
                            }
                            if (!StringUtils.isEmpty(homeCity)) {
                                currentUser.city = homeCity;
                            }
                            if (!StringUtils.isEmpty(homeCounty)) {
                                currentUser.district = homeCounty;
                            }
                            // save is called once, after all fields are copied.
                            currentUser.save();
                            MyToast.showToas(getString(R.string.save_success));
                            // finish removes this screen from the back stack after MainActivity_
                            // is launched, so Back does not return here.
                            MainActivity_.intent(StartPersonInfoActivity.this).start();
                            finish();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }
                    }
                });
    }

    /**
     * Preselection defaults to twenty years before the current year, month 5, day 5. A date picked
     * in this session wins over the stored birth.
     */
    public void pickBirth() {
        Calendar cal = Calendar.getInstance();
        int yearSelect = cal.get(Calendar.YEAR) - 20;
        int mothSelect = 5;
        int daySelect = 5;
        User currentUser = App.getInstance().getCurrentUser();
        String picked = birth != null ? birth : currentUser.birth; // 未保存时沿用刚选的日期
        // Parses "y-m-d" piece by piece; a null or malformed string throws and is caught, and
        // parts parsed before the failure are kept. E.g. "1990-07" sets year 1990 and month 7,
        // then index 2 throws and the day stays 5.
        try {
            yearSelect = Integer.parseInt(picked.split("-")[0]);
            mothSelect = Integer.parseInt(picked.split("-")[1]);
            daySelect = Integer.parseInt(picked.split("-")[2]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DatePicker picker = new DatePicker(this);
        // Allows the current year and the 99 years before it.
        picker.setRange(cal.get(Calendar.YEAR) - 99, cal.get(Calendar.YEAR));//年份范围
        picker.setSelectedItem(yearSelect, mothSelect, daySelect);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Built in the same dash-separated form that the parsing above expects when the
                // picker is reopened.
                birth = year + "-" + month + "-" + day;
                tvBirthday.setText(birth);
            }
        });
        picker.show();
    }

    /**
     * Preselects the user's stored height, falling back to 170 if reading it throws; values run
     * from 30 to 200 with the height unit as label.
     */
    public void pickHeight() {
        User currentUser = App.getInstance().getCurrentUser();
        int heightSelect = 170;
        try {
            heightSelect = currentUser.height;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);
        picker.setRange(30, 200);
        picker.setSelectedItem(heightSelect);
        picker.setLabel(getString(R.string.height_unit));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
            }
        });
        picker.show();
    }

    /**
     * Mirrors pickHeight: same preselection source, fallback and range, labeled with the weight
     * unit string.
     */
    public void pickWeight() {
        User currentUser = App.getInstance().getCurrentUser();
        int weightSelect = 170;
        try {
            weightSelect = currentUser.height;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);
        picker.setRange(30, 200);
        picker.setSelectedItem(weightSelect);
        picker.setLabel(getString(R.string.weight_unit));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
            }
        });
        picker.show();
    }
}
