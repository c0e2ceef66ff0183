/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday, phone, region) and lets the
 * user edit it, change the password or log out. Each edit picker stores the chosen value in
 * editValue and a kind code in editType, then calls saveUserInfo. saveUserInfo sends only that
 * field to the server and, on errcode 0, copies it into the current User, saves it and redraws the
 * rows through updateUserInfo. A new avatar arrives from OpenPhotoOrCamera as a file path, is
 * uploaded as a multipart request and is shown locally once the server accepts it. Activity and
 * permission results are forwarded to the OpenPhotoOrCamera instance obtained in setcontent, and
 * onDestroy calls instanceToEmpty on it.
 */
package com.bradavan.jingshuiqipz.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.PhotoSelectActivity;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.CircleTransform;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.misc.PicassoImageLoader;
import com.bradavan.jingshuiqipz.result.AddressZoneResult;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.UserResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Activitystack;
import com.bradavan.jingshuiqipz.utils.OpenPhotoOrCamera;
import com.bradavan.jingshuiqipz.view.CustomDialog;
import com.bradavan.jingshuiqipz.view.MyAddressPicker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_personinfo)
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener,
        OpenPhotoOrCamera.OnPickerBitMapReques {
    /**
     * Request code that EasyPermissions uses for the camera permission in
     * requestCameraPermissions.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_FILE_PERMISSION = 2;
    /**
     * Content type given to every plain-text part of the avatar upload in createPartFromString.
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Content type given to the image file part, whatever the picked file's real format is.
     */
    public static final String IMGJPEG = "image/jpeg";
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.iv_head)
    ImageView ivHead;
    @ViewById(R.id.rl_head)
    RelativeLayout rlHead;
    @ViewById(R.id.rl_nickname)
    RelativeLayout rlNickName;
    @ViewById(R.id.rl_sex)
    RelativeLayout rlSex;
    @ViewById(R.id.rl_birthday)
    RelativeLayout rlBirthday;
    @ViewById(R.id.rl_phone)
    RelativeLayout rlPhone;
    @ViewById(R.id.rl_address)
    RelativeLayout rlAddress;
    @ViewById(R.id.rl_profession)
    RelativeLayout rlProfession;
    @ViewById(R.id.rl_change_password)
    RelativeLayout rlChangePassword;
    @ViewById(R.id.tv_log_out)
    TextView tvLogOut;
    @ViewById(R.id.tv_nickname)
    TextView tvNicname;
    @ViewById(R.id.tv_sex)
    TextView tvSex;
    @ViewById(R.id.tv_birthday)
    TextView tvBirthday;
    @ViewById(R.id.tv_address)
    TextView tvAddress;
    @ViewById(R.id.tv_phone)
    TextView tvPhone;
    @ViewById(R.id.tv_profession)
    TextView tvProfession;
    /**
     * Cached in setcontent and used by showDialog to read the screen width.
     */
    WindowManager windowManager;
    /**
     * The photo-source chooser built by showDialog; dialog is assigned there and is dismissed by
     * the chooser's own buttons in onClick.
     */
    private View view;
    private Display defaultDisplay;
    private Dialog dialog;
    private Window window;

    PhotoSelectActivity selectActivity;
    OpenPhotoOrCamera openPhotoOrCamera;
    /**
     * Gallery request code; onHanlderSuccess treats every code other than REQUEST_CODE_CAMERA as a
     * gallery result and handles it the same way.
     */
    private final int REQUEST_CODE_GALLERY = 1001;//相册
    /**
     * Codes for editType; saveUserInfo picks the request from them, and its reply handler reads
     * editType and editValue again when the reply arrives, not when the request was sent.
     */
    private final int EDIT_TYPE_NONE = 0;
    private final int EDIT_TYPE_SEX = 1;
    private final int EDIT_TYPE_HEIGHT = 2;
    private final int EDIT_TYPE_WEIGHT = 3;
    private final int EDIT_TYPE_BIR = 4;
    private final int EDIT_TYPE_ADDRESS = 5;
    private final int EDIT_TYPE_PHONE = 6;
    /**
     * With EDIT_TYPE_NONE, saveUserInfo builds no request and reports a failed save.
     */
    private int editType = EDIT_TYPE_NONE;
    /**
     * The pending value as text: "1" or "2" for sex, "year-month-day" for a birthday, the typed
     * number for phone, or a number string for height and weight, which the reply handler parses
     * with Integer.valueOf.
     */
    private String editValue = "";
    /**
     * Set when a photo is chosen and read again in uploadResult, so the screen and the User record
     * get the path of the file that was uploaded.
     */
    private String avatarLocalPath;
    private Observable<UserResult> userInfo;
    /**
     * The current region parts. updateUserInfo seeds them from the stored user only when all three
     * are non-empty, and the address picker replaces them. saveUserInfo sends these fields, not
     * editValue, for an address edit.
     */
    private String city;
    private String district;
    private String province;
    /**
     * Region tree from the server; it stays null until a getZone call succeeds, so the first
     * address tap loads it and later taps open the picker straight away.
     */
    private List<AddressZoneResult.ProvinceBean> addrData;

    /**
     * Runs once the views are bound: wires every row to onClick, fills the rows from the current
     * user, then gets the OpenPhotoOrCamera instance and registers this activity to receive picked
     * bitmaps.
     */
    @AfterViews
    void setcontent() {
        windowManager = getWindowManager();

        tvTitle.setText("用户信息");
        ivBack.setOnClickListener(this);
        rlHead.setOnClickListener(this);
        rlNickName.setOnClickListener(this);
        tvLogOut.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlProfession.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);


        updateUserInfo();
        // onActivityResult and onRequestPermissionsResult call into this instance, so it has to be
        // set before any picker screen can return.
        openPhotoOrCamera = OpenPhotoOrCamera.getInstance(this);
        openPhotoOrCamera.setOnPickerBitmapReques(this);
    }

    /**
     * Copies the App's current user into the rows. A row is only written when the user has a value
     * for it, so an empty field leaves whatever text the row already shows; for example, a sex
     * other than 1 or 2 changes nothing.
     */
    private void updateUserInfo() {
        User user = App.getInstance().getCurrentUser();

        // The stored avatar string is turned into a Uri by PicassoImageLoader.getUri and drawn as
        // a circle in the header.
        if (user.avatar != null){
            Uri uri = PicassoImageLoader.getUri(user.avatar);
            picassoLoadImage(uri);
        }

        String nickName = App.getInstance().getCurrentUser().nickname;
        tvNicname.setText(nickName);

        // 1 is male and 2 is female, the same coding pickSex writes as index + 1.
        int sex = App.getInstance().getCurrentUser().sex;
        if (sex == 1)
            tvSex.setText(getString(R.string.male));
        if (sex == 2)
            tvSex.setText(getString(R.string.female));
        String birthday = user.birth;
        if (!TextUtils.isEmpty(birthday))
            tvBirthday.setText(birthday);
        // All three parts must be present. Otherwise the row text and the province, city and
        // district fields keep their earlier values.
        if (!TextUtils.isEmpty(user.province) && !TextUtils.isEmpty(user.city) && !TextUtils.isEmpty(user.district)) {
            // The parts are joined with no separator; for example, "A" + "B" + "C" shows as "ABC".
            String address = user.province + user.city + user.district;
            tvAddress.setText(address);
            province = user.province;
            city = user.city;
            district = user.district;
        }
        if (!TextUtils.isEmpty(user.phone)) {
            tvPhone.setText(user.phone);
        }
    }

    /**
     * Refreshing on every resume makes changes saved on other screens, such as the nickname
     * editor, show up when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUserInfo();
    }

    /**
     * Handles the rows of the main layout and also the three buttons of the photo chooser, because
     * dialogListener registers this activity as their listener too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head:
                // Shows the chooser and then sets up GalleryFinal's configuration; pickImage only
                // configures the library and opens no screen.
                showDialog();
                pickImage();
                break;
            case R.id.rl_nickname:
                // Request code 0 is how onActivityResult recognises a return from the nickname
                // editor.
                Intent intent = new Intent(this, ModifyNickNameActivity_.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_sex:
                pickSex();
                break;
            case R.id.rl_birthday:
                pickBirth();
                break;
            case R.id.rl_phone:
                final CustomDialog phoneDialog = new CustomDialog(this);
                phoneDialog.setType(1);
                phoneDialog.setTvTitle("修改手机号");
                phoneDialog.setEtHint("请输入您的手机号");
                // The current number replaces the placeholder hint, so the dialog shows what will
                // be overwritten.
                if (!TextUtils.isEmpty(tvPhone.getText().toString()))
                    phoneDialog.setEtHint(tvPhone.getText().toString());
                phoneDialog.setOnConfirmListener(new CustomDialog.OnConfirmListener() {
                    @Override
                    public void confirm(String phone, int position) {
                        // Empty input is ignored: no row change and no request. The row shows the
                        // new number before the server has replied.
                        if (!TextUtils.isEmpty(phone)) {
                            tvPhone.setText(phone);
                            editValue = phone;
                            editType = EDIT_TYPE_PHONE;
                            saveUserInfo();
                        }
                    }
                });
                phoneDialog.show();
                break;
            case R.id.rl_address:
                address();
                break;
            case R.id.rl_change_password:
                ChangePasswordActivity_.intent(this).start();
                break;
            case R.id.tv_log_out:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否退出登录")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user record is updated and saved with type 2 before the
                                // App's current user and balance are cleared and UserManager is
                                // logged out. Then the tracked activities are finished and the
                                // login screen is started.
                                final User user = App.getInstance().getCurrentUser();
                                user.type = 2;
                                if (user != null) {
                                    user.save();
                                }
                                App.getInstance().setCurrentUser(null);
                                App.getInstance().resetUserBalance();
                                UserManager.logoutUser();
                                Activitystack.finishAll();
                                LoginActivity_.intent(PersonInfoActivity.this).start();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            // The three chooser buttons exist only in the view from showDialog, so dialog is
            // always set when they are clicked. Each button closes the chooser first.
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_take_photos:
                dialog.dismiss();
                // OpenPhotoOrCamera starts the capture; its result comes back through
                // onActivityResult and then onBitMap.
                openPhotoOrCamera.openCamera();
                break;
            case R.id.btn_photo:
                dialog.dismiss();
                openPhotoOrCamera.openPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Only a successful return with code 0 (the nickname editor) refreshes the rows. Every other
     * result, including a cancelled nickname edit, goes to OpenPhotoOrCamera, which may then call
     * onBitMap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            updateUserInfo();
        } else {
            openPhotoOrCamera.resultCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a new bottom-aligned chooser on each call. The width is the screen width in pixels
     * minus 40 (for example, 1080 becomes 1040), and the height wraps its content.
     */
    void showDialog() {
        view = View.inflate(this, R.layout.dialog_personinfo, null);
        defaultDisplay = windowManager.getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        window = dialog.getWindow();
        window.setLayout(width - 40, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        // The listeners are attached after the dialog is shown; the buttons exist from the moment
        // the view is inflated.
        dialogListener(view);
    }

    private void dialogListener(View view) {
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_photo = view.findViewById(R.id.btn_photo);
        Button btn_take_photos = view.findViewById(R.id.btn_take_photos);
        btn_cancel.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_take_photos.setOnClickListener(this);
    }


    /**
     * Options are male at index 0 and female at index 1, and the stored sex minus one preselects
     * the current value (stored 2 selects index 1). A pick is saved as index + 1, so choosing
     * female sends "2".
     */
    public void pickSex() {
        OptionPicker picker = new OptionPicker(this, new String[]{
                getString(R.string.male), getString(R.string.female)
        });
        User user = App.getInstance().getCurrentUser();
        int sex = user.sex;
        picker.setSelectedIndex(sex - 1);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The progress dialog is closed later by saveUserInfo's reply handlers or by its
                // no-request branch.
                showProgressDialog(R.string.saving_edit, false, false);
                editValue = (index + 1) + "";
                editType = EDIT_TYPE_SEX;
                saveUserInfo();
            }
        });
        picker.show();
    }

    /**
     * The first call shows a progress dialog and fetches the region tree, and zoneResult opens the
     * picker when the data arrives. Later calls reuse addrData and preselect the current region
     * when all three parts are known.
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
                    // The picked beans' names go into the shared fields and the row text, then
                    // saveUserInfo sends those fields. No progress dialog is shown on this path.
                    PersonInfoActivity.this.province = province.getName();
                    PersonInfoActivity.this.city = city.getName();
                    PersonInfoActivity.this.district = county.getName();
                    tvAddress.setText(PersonInfoActivity.this.province + PersonInfoActivity.this.city + PersonInfoActivity.this.district);
                    editType = EDIT_TYPE_ADDRESS;
                    saveUserInfo();
                }
            });
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(district)) {
                picker.setSelectedItem(province, city, district);
            }
            picker.show();
        }
    }

    /**
     * Requests the region tree with the user's uid and token. Results go to zoneResult and
     * failures to onError.
     */
    private void getZone() {
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        User user = App.getInstance().getCurrentUser();
        Observable<AddressZoneResult> zone = waterCleanService
                .getZone(ParamsHelper.buildUidTokenParams(user.uid, user.token));
        // The network call runs on the io scheduler, and both callbacks are delivered on the main
        // thread so they can touch views and dialogs.
        zone.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::zoneResult, this::onError);
    }

    /**
     * Closes the loading dialog opened in address(). On errcode 0 it caches the tree and opens the
     * picker with no preselection. Otherwise it shows the server's errmsg and leaves addrData
     * null, so the next tap fetches again.
     */
    final void zoneResult(AddressZoneResult addressZoneResult) {
        closeProgressDialog();
        if (addressZoneResult.getErrcode() == 0) {
            this.addrData = addressZoneResult.getData();
            MyAddressPicker picker = new MyAddressPicker(this, this.addrData);
            picker.setOnAddressPickListener(new MyAddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(AddressZoneResult.ProvinceBean province, AddressZoneResult.CityBean city, AddressZoneResult.CountyBean county) {
                    PersonInfoActivity.this.province = province.getName();
                    PersonInfoActivity.this.city = city.getName();
                    PersonInfoActivity.this.district = county.getName();
                    tvAddress.setText(PersonInfoActivity.this.province + PersonInfoActivity.this.city + PersonInfoActivity.this.district);
                    editType = EDIT_TYPE_ADDRESS;
                    saveUserInfo();
                }
            });
            picker.show();
        } else {
            MyToast.showToas(addressZoneResult.getErrmsg());
        }
    }

    /**
     * Used for a failed region request: it closes the loading dialog and shows a network-error
     * toast; addrData stays null.
     */
    final void onError(Throwable throwable) {
        closeProgressDialog();
        MyToast.showToas(R.string.net_error);
    }

    /**
     * Builds a setUserInfo request with exactly one field filled in. Positions used here are the
     * 2nd for sex, the 3rd for birthday, the 4th for phone and the 6th to 8th for province, city
     * and district. Any editType without a case leaves resultObservable null.
     */
    private void saveUserInfo() {
        Observable<BaseResult> resultObservable = null;
        switch (editType) {
            case EDIT_TYPE_SEX:
                resultObservable = waterCleanService.setUserInfo(ParamsHelper.buildUserInfoParams(
                        null, editValue, null, null, null, null, null, null
                ));
                break;
            case EDIT_TYPE_BIR:
                resultObservable = waterCleanService.setUserInfo(ParamsHelper.buildUserInfoParams(
                        null, null, editValue, null, null, null, null, null
                ));
                break;
            case EDIT_TYPE_PHONE:
                resultObservable = waterCleanService.setUserInfo(ParamsHelper.buildUserInfoParams(
                        null, null, null, editValue, null, null, null, null
                ));
                break;
            case EDIT_TYPE_ADDRESS:
                resultObservable = waterCleanService.setUserInfo(ParamsHelper.buildUserInfoParams(
                        null, null, null, null, null, province, city, district
                ));
                break;
            default:
                break;
        }
        // No request was built, so the progress dialog is closed and a save failure is reported
        // without any network call.
        if (resultObservable == null) {
            closeProgressDialog();
            MyToast.showToas(getString(R.string.save_failed));
        } else {
            // The request runs on the io scheduler, and its reply is handled on the main thread.
            resultObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseResult>() {
                                   @Override
                                   public void onCompleted() {

                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       closeProgressDialog();
                                       MyToast.showToas(getString(R.string.save_failed));
                                       Log.d(TAG, "onError: -----" + e.toString());
                                   }

                                   @Override
                                   public void onNext(BaseResult baseResult) {
                                       Log.d(TAG, "onNext: -----" + baseResult.errmsg);
                                       closeProgressDialog();
                                       if (baseResult.errcode == 0) {
                                           User user = App.getInstance().getCurrentUser();
                                           switch (editType) {
                                               case EDIT_TYPE_SEX:
                                                   // editValue here is "1" or "2" from pickSex, so the
                                                   // parse gives 1 or 2.
                                                   user.sex = Integer.valueOf(editValue);
                                                   break;
                                               case EDIT_TYPE_BIR:
                                                   user.birth = editValue;
                                                   break;
                                               case EDIT_TYPE_HEIGHT:
                                                   user.height = Integer.valueOf(editValue);
                                                   break;
                                               case EDIT_TYPE_WEIGHT:
                                                   user.weight = Integer.valueOf(editValue);
                                                   break;
                                               case EDIT_TYPE_PHONE:
                                                   user.phone = editValue;
                                                   break;
                                               case EDIT_TYPE_ADDRESS:
                                                   // The shared fields still hold the names chosen in
                                                   // the picker, so the stored user matches what was
                                                   // sent.
                                                   user.province = province;
                                                   user.city = city;
                                                   user.district = district;
                                                   break;
                                               default:
                                                   break;
                                           }
                                           user.save();
                                           MyToast.showToas(getString(R.string.save_success));
                                           updateUserInfo();
                                       } else {
                                           MyToast.showToas(getString(R.string.save_failed));
                                       }
                                   }
                               }
                    );
        }
    }

    /**
     * Starts the picker at 20 years before the current year, month 5, day 5. These defaults are
     * replaced by the parts of a stored "year-month-day" birthday; for example, "1990-07-15"
     * selects 1990, 7, 15. A null or malformed birthday throws inside the try, and each part not
     * yet parsed keeps its default.
     */
    public void pickBirth() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int year_selected = year - 20;
        int month_selected = 5;
        int day_selected = 5;

        User user = App.getInstance().getCurrentUser();
        try {
            year_selected = Integer.parseInt(user.birth.split("-")[0]);
            month_selected = Integer.parseInt(user.birth.split("-")[1]);
            day_selected = Integer.parseInt(user.birth.split("-")[2]);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        DatePicker picker = new DatePicker(this);
        // Selectable years run from 99 years ago up to the current year.
        picker.setRange(year - 99, year);//年份范围
        picker.setSelectedItem(year_selected, month_selected, day_selected);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The three picked strings are joined with "-", the same layout that pickBirth
                // splits the next time it opens.
                editValue = year + "-" + month + "-" + day;
                editType = EDIT_TYPE_BIR;
                showProgressDialog(R.string.saving_edit, false, false);
                saveUserInfo();
            }
        });
        picker.show();
    }

    /**
     * Starts at 170 unless the user's stored height can be read, and offers 30 to 200 with the
     * height unit label. The picked item string becomes editValue and is parsed back to an int
     * when the save succeeds.
     */
    public void pickHeight() {
        int selected = 170;
        User user = App.getInstance().getCurrentUser();
        try {
            selected = user.height;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);//偏移量
        picker.setRange(30, 200);//数字范围
        picker.setSelectedItem(selected);
        picker.setLabel(getString(R.string.height_unit));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                editValue = item;
                editType = EDIT_TYPE_HEIGHT;
                showProgressDialog(R.string.saving_edit, false, false);
                saveUserInfo();
            }
        });
        picker.show();
    }

    /**
     * Same flow as pickHeight: it starts at 50 or the stored weight and offers 30 to 150 with the
     * weight unit label.
     */
    public void pickWeight() {
        int selected = 50;
        User user = App.getInstance().getCurrentUser();
        try {
            selected = user.weight;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);//偏移量
        picker.setRange(30, 150);//数字范围
        picker.setSelectedItem(selected);
        picker.setLabel(getString(R.string.weight_unit));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                editValue = item;
                editType = EDIT_TYPE_WEIGHT;
                showProgressDialog(R.string.saving_edit, false, false);
                saveUserInfo();
            }
        });
        picker.show();
    }


    /**
     * Sets GalleryFinal's global configuration: a red title bar, the camera enabled, editing on,
     * and a forced square crop of 600 by 600, with images loaded through PicassoImageLoader. The
     * gallery and camera screens are opened separately and report to onHanlderResultCallback.
     */
    public void pickImage() {
        ThemeConfig theme = new ThemeConfig.Builder().setTitleBarBgColor(getResources().getColor(R.color.red)).build();

        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableCrop(true)
                .setCropHeight(600)
                .setCropWidth(600)
                .setEnableEdit(true)
                .setForceCrop(true)
                .setCropSquare(true)
                .build();

        ImageLoader imageloader = new PicassoImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(coreConfig);
    }


    /**
     * If the camera permission is missing, EasyPermissions asks for it with the hint text.
     * Otherwise GalleryFinal's camera opens with REQUEST_CODE_CAMERA.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION)
    private void requestCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.scanner_permission_hint),
                    REQUEST_CAMERA_PERMISSION, perms);
        } else {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, onHanlderResultCallback);
        }
    }

    /**
     * Checks the read and write storage permissions. When both are held, it opens GalleryFinal's
     * single-image gallery with REQUEST_CODE_GALLERY.
     */
    @AfterPermissionGranted(REQUEST_FILE_PERMISSION)
    private void requestFilePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.scanner_permission_hint),
                    REQUEST_CAMERA_PERMISSION, perms);
        } else {
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, onHanlderResultCallback);
        }
    }


    /**
     * Created once with the activity and shared by saveUserInfo and uploadAvatar; getZone builds
     * its own service instance.
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);

    /**
     * Sends one multipart request: the image file under the form key "image" plus ten text parts
     * copied from buildUploadAvatarParams. The reply goes to uploadResult and failures go to
     * netFailure, both on the main thread.
     */
    private void uploadAvatar(String path) {

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = prepareFilePart("image", path);

        // Each value read from this map is wrapped as its own text part. The key used to read a
        // value is the same key used as its part name below; for example, "enterprise_id" is read
        // and sent as "enterprise_id".
        Map<String, String> map = ParamsHelper.buildUploadAvatarParams();

        // add another part within the multipart request
        RequestBody productId =
                createPartFromString(map.get("productId"));
        RequestBody mac =
                createPartFromString(map.get("mac"));
        RequestBody version =
                createPartFromString(map.get("version"));
        RequestBody rtime =
                createPartFromString(map.get("rtime"));
        RequestBody platform =
                createPartFromString(map.get("platform"));
        RequestBody enterpriseId =
                createPartFromString(map.get("enterprise_id"));
        RequestBody enterprisePid =
                createPartFromString(map.get("enterprise_pid"));
        RequestBody uid =
                createPartFromString(map.get("uid"));
        RequestBody token =
                createPartFromString(map.get("token"));
        RequestBody sign =
                createPartFromString(map.get("sign"));

        HashMap<String, RequestBody> parts = new HashMap<>();
        parts.put("productId", productId);
        parts.put("mac", mac);
        parts.put("version", version);
        parts.put("rtime", rtime);
        parts.put("platform", platform);
        parts.put("enterprise_id", enterpriseId);
        parts.put("enterprise_pid", enterprisePid);
        parts.put("uid", uid);
        parts.put("token", token);
        parts.put("sign", sign);

        // finally, execute the request
        Observable<BaseResult> resultObservable =
                waterCleanService.uploadFile(parts, body);
        if (resultObservable != null)
            resultObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::uploadResult, this::netFailure);
    }

    /**
     * Wraps one string as a request body with the multipart/form-data content type, ready to be
     * used as a named part.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }

    /**
     * OkHttp reads the file only when the request body is written, so the path must still point to
     * a readable file when the upload runs. The file's own name is sent as the part's filename.
     */
    @NonNull
    /**
     * 将path转换成Part类型
     * @param partName 表单key,
     */
    private MultipartBody.Part prepareFilePart(String partName, String path) {
        File file = new File(path);

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(IMGJPEG), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * On errcode 0 the local file is shown as the circular avatar and its path is stored in
     * user.avatar and saved, so later updateUserInfo calls load the avatar from that local path.
     * Any other code shows the server's errmsg.
     */
    public void uploadResult(BaseResult uploadResult) {
        if (uploadResult.errcode == 0) {
            MyToast.showToas(getString(R.string.head_upload_success));

            Uri uri = PicassoImageLoader.getUri(avatarLocalPath);
            picassoLoadImage(uri);
            User user = App.getInstance().getCurrentUser();
            user.avatar = avatarLocalPath;
            user.save();
        } else {
            MyToast.showToas(uploadResult.errmsg);
        }
    }

    /**
     * Loads the image into the header, cropped to a circle by CircleTransform, and shows the
     * default photo while it loads.
     */
    void picassoLoadImage(Uri uri) {
        Picasso.with(this)
                .load(uri)
                .transform(new CircleTransform())
                .placeholder(R.mipmap.photo_user1)
                .into(ivHead);
    }

    /**
     * The avatar upload opens no progress dialog, so a failure only needs the network-error toast.
     */
    public void netFailure(Throwable throwable) {
        MyToast.showToas(getString(R.string.net_error));
    }


    /**
     * Compared with the code returned to onHanlderSuccess; any other code takes the gallery
     * branch.
     */
    private final int REQUEST_CODE_CAMERA = 1000;//相机
    private final int REQUEST_CODE_FILE = 1000;


    /**
     * For a non-null, non-empty result list, the first photo's path becomes avatarLocalPath and is
     * uploaded; camera and gallery results are handled the same way. Null or empty lists are
     * ignored, and GalleryFinal failures produce no message.
     */
    private GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                if (reqeustCode == REQUEST_CODE_CAMERA) {
                    if (!resultList.isEmpty()) {
                        avatarLocalPath = resultList.get(0).getPhotoPath();
                        uploadAvatar(avatarLocalPath);
                    }
                } else {
                    if (!resultList.isEmpty()) {
                        avatarLocalPath = resultList.get(0).getPhotoPath();
                        uploadAvatar(avatarLocalPath);
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    /**
     * Permission answers go to OpenPhotoOrCamera so that it can continue the camera or album
     * request it started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openPhotoOrCamera.requestPermissionCallBack(requestCode, permissions, grantResults);
    }

    /**
     * Called by OpenPhotoOrCamera with the chosen image. The upload and the later display both
     * work from the file path.
     */
    @Override
    public void onBitMap(Bitmap bitmap, String path) {
        avatarLocalPath = path;
        uploadAvatar(avatarLocalPath);
    }


    /**
     * Paired with the getInstance call in setcontent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenPhotoOrCamera.instanceToEmpty();
    }

    /**
     * Rx Action1 adapter that holds the activity and passes each emitted object, cast to
     * AddressZoneResult, to zoneResult; create is its factory.
     */
    private static final class ZoneResultAction implements Action1 {
        private final PersonInfoActivity activity;

        private ZoneResultAction(PersonInfoActivity personInfoActivity) {
            this.activity = personInfoActivity;
        }

        public void call(Object obj) {
            this.activity.zoneResult((AddressZoneResult) obj);
        }

        public static Action1 create(PersonInfoActivity personInfoActivity) {
            return new ZoneResultAction(personInfoActivity);
        }
    }

    /**
     * Action1 adapter that casts the emitted object to Throwable and passes it to the activity's
     * onError.
     */
    private static final class ErrorAction implements Action1 {
        private final PersonInfoActivity activity;

        private ErrorAction(PersonInfoActivity personInfoActivity) {
            this.activity = personInfoActivity;
        }

        public void call(Object obj) {
            this.activity.onError((Throwable) obj);
        }

        public static Action1 create(PersonInfoActivity personInfoActivity) {
            return new ErrorAction(personInfoActivity);
        }
    }

    /**
     * Action1 adapter that casts the emitted object to BaseResult and passes it to uploadResult.
     */
    private static final class UploadResultAction implements Action1 {
        private final PersonInfoActivity activity;

        private UploadResultAction(PersonInfoActivity personInfoActivity) {
            this.activity = personInfoActivity;
        }

        public void call(Object obj) {
            this.activity.uploadResult((BaseResult) obj);
        }

        public static Action1 create(PersonInfoActivity personInfoActivity) {
            return new UploadResultAction(personInfoActivity);
        }
    }

    /**
     * Action1 adapter that casts the emitted object to Throwable and passes it to netFailure.
     */
    private static final class NetFailureAction implements Action1 {
        private final PersonInfoActivity activity;

        private NetFailureAction(PersonInfoActivity personInfoActivity) {
            this.activity = personInfoActivity;
        }

        public void call(Object obj) {
            this.activity.netFailure((Throwable) obj);
        }

        public static Action1 create(PersonInfoActivity personInfoActivity) {
            return new NetFailureAction(personInfoActivity);
        }
    }
}
