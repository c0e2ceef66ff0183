/*
 * Combines login and registration on one screen, where a radio group switches between two panels
 * that fade in and out. Login checks the phone and password, calls UserManager.loginUser, and on
 * success stores the User row, saves the user name in prefs, sets the current user and opens the
 * main screen. Registration first requests a verification code for the phone, which starts a
 * 60-second countdown on the send button. It then posts the phone, password and code, and a
 * successful registration logs in at once through the same shared callback. The read methods copy
 * each field into a member before every check and turn blank input into null.
 */
package com.bradavan.jingshuiqipz.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.RegisterResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_loginandregist)
public class LoginAndRegistActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    @ViewById(R.id.rb_login)
    RadioButton rbLogin;

    @ViewById(R.id.rb_registered)
    RadioButton rbRegistered;

    @ViewById(R.id.btn_login)
    Button btnLogin;

    @ViewById(R.id.btn_registered)
    Button btnRegistered;

    @ViewById(R.id.radiogroup)
    RadioGroup radiogroup;

    @ViewById(R.id.iv_loggin_line)
    ImageView ivLoginLine;

    @ViewById(R.id.iv_registered_line)
    ImageView ivRegisteredLine;

    @ViewById(R.id.ll_registered)
    LinearLayout llRegistered;

    @ViewById(R.id.ll_login)
    LinearLayout llLogin;

    @ViewById(R.id.et_user)
    EditText etUser;

    @ViewById(R.id.et_password)
    EditText etPasword;

    /**
     * Holds the trimmed login phone, or null when the field is blank. After a registration it is
     * overwritten with the registered phone, so loginSuccess records that number.
     */
    private  String user;

    private  String password;

    private String registeredPssword;

    @ViewById(R.id.et_phone)
    EditText etPhone;

    @ViewById(R.id.btn_send_validation)
    Button  btnSendValidation;

    @ViewById(R.id.rootview)
    View rootview;

    @ViewById(R.id.et_validation_code)
    EditText etValidationCode;

    @ViewById(R.id.et_registered_password)
    EditText etRegisteredPassword;

    @ViewById(R.id.tv_forget_password)
    TextView tvForgetPassword;

    @ViewById(R.id.iv_password_hint)
    ImageView ivPaswordHint;

    @ViewById(R.id.iv_user_delete)
    ImageView ivUserDelete;

    @ViewById(R.id.phone_deltel)
    ImageView ivPhoneDelet;

    @ViewById(R.id.iv_registered_password_hint)
    ImageView ivRegisteredPasswordHint;

    /**
     * Tracks whether the login password is shown as plain text; each tap on its hint icon flips
     * the value.
     */
    private boolean paswordIsHint = false;

    private boolean registeredpaswordIsHint = false;

    private String phone;

    private String validationCode;

    @Pref
    RollerSkatesPrefs_ prefs;

    /**
     * Set to true once registration succeeds, just before the automatic login.
     */
    boolean registSuccess = false;


    @AfterViews
    void setcontent(){
        // A click on the root view lets a tap outside the fields hide the keyboard.
        rootview.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        radiogroup.setOnCheckedChangeListener(this);
        btnSendValidation.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        btnRegistered.setOnClickListener(this);
        ivPaswordHint.setOnClickListener(this);
        ivUserDelete.setOnClickListener(this);
        ivPhoneDelet.setOnClickListener(this);
        ivRegisteredPasswordHint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_registered:
                registr();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, RetrievePasswordActivity_.class));
                break;
            case R.id.btn_send_validation:
                // The button is disabled before any check, so repeated taps cannot send several
                // requests. Each failing path in sendVerificationCode enables it again, and on
                // success the countdown does so when it ends. readPhone has to run first because
                // sendVerificationCode reads the phone member.
                btnSendValidation.setEnabled(false);
                readPhone();
                sendVerificationCode();
                break;
            case R.id.iv_password_hint:
                paswordIsHint = !paswordIsHint;
                if (paswordIsHint == true) {
                    // A null transformation shows the text as typed; a new
                    // PasswordTransformationMethod masks it again.
                    etPasword.setTransformationMethod(null);
                } else {
                    etPasword.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            case R.id.iv_user_delete:
                etUser.getText().clear();
                break;
            case R.id.phone_deltel:
                etPhone.getText().clear();
                break;
            case R.id.iv_registered_password_hint:
                registeredpaswordIsHint = !registeredpaswordIsHint;
                if (registeredpaswordIsHint == true) {
                    etRegisteredPassword.setTransformationMethod(null);
                } else {
                    etRegisteredPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            case R.id.rootview:
                closeKeyboard(v);
                break;
        }
    }

    void closeKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard without extra conditions, using the window token of the view
        // that was tapped.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab switch also hides the keyboard, so it does not stay over the panel that is
        // swapped in.
        switch (checkedId){
            case R.id.rb_login:
                loginClick();
                closeKeyboard(group);
                break;
            case R.id.rb_registered:
                registerClick();
                closeKeyboard(group);
                break;
        }
    }

    public void startAnim(View view, int start, int end) {
        // The int bounds widen to float alpha values, so 0 to 1 fades a view in and 1 to 0 fades
        // it out, over 1000 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    public void readUser(){
        String user = etUser.getText().toString().trim();
        // Blank input becomes null rather than an empty string; the other read methods do the
        // same, so callers test for null.
        this.user = TextUtils.isEmpty(user) ? null : user;
    }

    public void readPassword() {
        String password = etPasword.getText().toString().trim();
        this.password = TextUtils.isEmpty(password) ? null : password;
    }

    public void readPhone(){
        String phone = etPhone.getText().toString().trim();
        this.phone = TextUtils.isEmpty(phone) ? null : phone;
    }

    public void readRegisteredPassword(){
        String registeredPssword = etRegisteredPassword.getText().toString().trim();
        this.registeredPssword = TextUtils.isEmpty(registeredPssword) ? null : registeredPssword;
    }

    public void readValidationCode(){
        String validationCode = etValidationCode.getText().toString().trim();
        this.validationCode = TextUtils.isEmpty(validationCode) ? null : validationCode;
    }

    private void login() {
        readUser();
        readPassword();
        // After readUser, a blank field arrives here as null.
        if (StringUtils.isEmpty(user)){
            MyToast.showToas(getString(R.string.input_phone));
            return;
        }

        if (StringUtils.isEmpty(password)){
            MyToast.showToas(getString(R.string.input_password));
            return;
        }
        Boolean isPhoneValid = StringUtils.isMobilePhone(user);
        if (!isPhoneValid) {
            MyToast.showToas(getString(R.string.error_invalid_phone));
        }else {
            // Uses the shared mLoginCallback, which the registration flow also reuses after a
            // successful sign-up.
            UserManager.loginUser(user, password, mLoginCallback);
        }
    }

    /**
     * The callback is declared with Object data, so the result is cast to LoginResult. A failed
     * cast or missing data lands in the catch block and shows a login failure.
     */
    private DTIOperateCallback mLoginCallback = new DTIOperateCallback<Object>() {
        @Override
        public void onSuccess(Object data, int code) {
            try {
                LoginResult response = (LoginResult) data;
                String uid = response.getData().getUid();
                String token = response.getData().getToken();
                loginSuccess(uid, token);
            } catch (Throwable e) {
                e.printStackTrace();
                MyToast.showToas(getString(R.string.login_failed));
            }
        }


        @Override
        public void onFail(Object error, int code, String info) {
            // Every failure code gets the same login failed text with the wrong password or
            // account note.
            MyToast.showToas(getString(R.string.login_failed)+",密码或账号错误");
        }
    };


    private void loginSuccess(String uid, String token) {
        User user = User.getUserById(uid);
        if (user == null) {
            user = new User();
            user.uid=uid;
        }

        // An existing nickname is kept; only a missing one falls back to the phone number.
        if (user.nickname == null){
            user.nickname = this.user;
        }

        user.token = token;
        // this.user is the login phone, or the registered phone when this is reached from
        // registration.
        user.phone = this.user;
        user.type = 1;
        user.save();

        prefs.userName().put(this.user);
        App.getInstance().setCurrentUser(user);
        // Unlike first logins elsewhere, no profile is fetched here; every success goes straight
        // to the main screen and closes this one.
        MainActivity_.intent(this).start();
        finish();
    }

    /**
     * 发送验证码
     */
    void sendVerificationCode() {
        // Null means the phone field was blank when readPhone ran in onClick.
        if (phone == null){
            MyToast.showToas(getResources().getString(R.string.phone_isempty));
            btnSendValidation.setEnabled(true);
        }else {
            boolean isPhoneValid = StringUtils.isMobilePhone(phone);
            if (!isPhoneValid) {
                MyToast.showToas(getResources().getString(R.string.error_invalid_phone));
                btnSendValidation.setEnabled(true);
            }else {
                WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
                Observable<BaseResult> captcha = service.captcha(ParamsHelper.buildCaptchaParams(phone, "1"));
                // Callbacks are delivered on the main thread because they change the button and
                // show toasts.
                captcha.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                        btnSendValidation.setEnabled(true);
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        if (result.errcode == 0) {
                            MyToast.showToas(getResources().getString(R.string.getcode_success));
                            // Success starts the countdown instead of enabling the button, which
                            // stays disabled until the count reaches 0.
                            countDown();

                        } else {
                            MyToast.showToas(result.errmsg);
                            btnSendValidation.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * 注册验证
     */
    private void registr() {
        // Reads all three registration fields fresh, so the values checked and sent are those in
        // the fields at the moment of the tap.
        readPhone();
        readValidationCode();
        readRegisteredPassword();

        // The checks run in this order: phone present, phone format, code present, password
        // present, then password of at least 6 characters. The first failure shows its toast and
        // nothing is sent; for example, a valid phone and code with the password "abc12" stop at
        // the length check.
        if (phone == null){
            MyToast.showToas(getResources().getString(R.string.phone_isempty));
        }else {
            boolean isPhoneValid = StringUtils.isMobilePhone(phone);
            if (!isPhoneValid) {
                MyToast.showToas(getResources().getString(R.string.error_invalid_phone));
            }else {
                if (TextUtils.isEmpty(validationCode)){
                    MyToast.showToas(getString(R.string.input_code));
                }else {
                    if (TextUtils.isEmpty(registeredPssword)){
                        MyToast.showToas(getString(R.string.set_Password));
                    }else {
                        if (registeredPssword.length() < 6){
                            MyToast.showToas(getString(R.string.passworid_length_error));
                        }else {
                            WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
                            Observable<RegisterResult> register = service.register(ParamsHelper.buildRegisterParams(phone, registeredPssword, validationCode));
                            register.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<RegisterResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A network error only shows a toast, and the form keeps its
                                    // input for another attempt.
                                    MyToast.showToas(getResources().getString(R.string.net_error));
                                }

                                @Override
                                public void onNext(RegisterResult result) {
                                    if (result.errcode == 0) {
                                        MyToast.showToas(getString(R.string.registered_success));
                                        registSuccess = true;
                                        // Sets the login phone to the registered one so
                                        // loginSuccess stores it, then logs in with the same
                                        // password through the shared callback.
                                        user = phone;
                                        UserManager.loginUser(phone, registeredPssword, mLoginCallback);
                                    } else {
                                        MyToast.showToas(result.errmsg);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    void loginClick(){
        // The selected tab gets the highlight color and its underline, and the other panel leaves
        // the layout through GONE. Visibility changes at once, and the alpha animations run
        // afterwards.
        rbLogin.setTextColor(getResources().getColor(R.color.rb_bg_selector));
        rbRegistered.setTextColor(getResources().getColor(R.color.rb_bg));
        ivLoginLine.setVisibility(View.VISIBLE);
        ivRegisteredLine.setVisibility(View.INVISIBLE);
        llLogin.setVisibility(View.VISIBLE);
        llRegistered.setVisibility(View.GONE);
        startAnim(ivLoginLine, 0, 1);
        startAnim(ivRegisteredLine, 1, 0);
        startAnim(llLogin, 0, 1);
        startAnim(llRegistered, 1, 0);
    }


    /**
     * 注册点击
     */
    void registerClick(){
        // Mirrors loginClick, with the roles of the two tabs swapped.
        rbLogin.setTextColor(getResources().getColor(R.color.rb_bg));
        rbRegistered.setTextColor(getResources().getColor(R.color.rb_bg_selector));
        ivLoginLine.setVisibility(View.INVISIBLE);
        ivRegisteredLine.setVisibility(View.VISIBLE);
        llLogin.setVisibility(View.GONE);
        llRegistered.setVisibility(View.VISIBLE);
        startAnim(ivLoginLine, 1, 0);
        startAnim(ivRegisteredLine, 0, 1);
        startAnim(llLogin, 1, 0);
        startAnim(llRegistered, 0, 1);
    }



    /**
     * Created without a looper argument during activity construction, so it runs on the main
     * thread and can update the button even though messages come from the countdown thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the remaining seconds as a boxed Integer, which unboxes here.
            int time = (int) msg.obj;
            btnSendValidation.setText(getString(R.string.again_send)+"("+time + ")");
            // At 0, the label set just above is replaced by the plain send text and the button is
            // enabled again. For example, 3 shows the again_send text followed by (3), and 0
            // restores the button.
            if (time <= 0) {
                btnSendValidation.setText(R.string.send);
                btnSendValidation.setEnabled(true);
            }
        }
    };

    //60秒倒计时
    public void countDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts from 60 down to 0 inclusive, which is 61 messages about one second apart.
                // It stops early if the activity is finishing, so it does not keep posting after
                // the screen closes.
                for (int i = 60; i >= 0 && !isFinishing(); i--) {
                    Message msg = Message.obtain();
                    msg.obj = i;
                    handler.sendMessage(msg);
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }
}
