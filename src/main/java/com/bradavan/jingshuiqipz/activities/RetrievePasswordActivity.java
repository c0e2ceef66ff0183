/*
 * Resets an account password through an SMS code: the user enters a phone number, requests a code,
 * then submits the code with a new password. The title depends on the EXTRA_TYPE intent extra, and
 * onClick routes every tap. The send button reads the phone into the phone field, then runs
 * sendVerificationCode, which on success starts countDown. countDown's background thread posts the
 * remaining seconds to handler, which relabels the button and re-enables it at zero. commit reads
 * all three fields, checks them, calls resetPassword, and on success calls Activitystack.finishAll
 * and opens LoginActivity_. Network calls subscribe on the io scheduler and deliver on the main
 * thread, so their callbacks update views directly.
 */
package com.bradavan.jingshuiqipz.activities;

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
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Activitystack;
import com.bradavan.jingshuiqipz.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_retrievepassword)
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.rootview)
    View rootview;

    @ViewById(R.id.iv_nav_left)
    ImageView ivNavLeft;

    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @ViewById(R.id.et_phone)
    EditText etPhone;

    @ViewById(R.id.et_validation_code)
    EditText etValidationCode;

    @ViewById(R.id.et_registered_password)
    EditText etPassword;

    @ViewById(R.id.btn_send_validation)
    Button btnSendValidation;

    @ViewById(R.id.btn_determine)
    Button btnDetermine;



    private String phone;
    private String validationCode;
    private String password;


    /**
     * Flipped by the eye icon before it is tested: true removes masking from etPassword, false
     * applies PasswordTransformationMethod. Starting from true, the first tap therefore masks.
     */
    private boolean registeredpaswordIsHint = true; //密码是否可见

    public static final int TYPE_FORGET_PASSWORD = 1; //忘记密码
    public static final String EXTRA_TYPE = "extra_type";

    @AfterViews
    void setcontent() {
        // A missing extra reads as 0, so only an explicit TYPE_FORGET_PASSWORD gives the
        // forget-password title; any other value, or none, shows the modify title.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (TYPE_FORGET_PASSWORD == type) {
            tvTitle.setText(R.string.forget_password);
        } else {
            tvTitle.setText(R.string.modify_password);
        }
        // A tap on the root layout reaches onClick and hides the soft keyboard through
        // closeKeyboard.
        rootview.setOnClickListener(this);
        btnSendValidation.setOnClickListener(this);
        ivNavLeft.setOnClickListener(this);
        btnDetermine.setOnClickListener(this);
        findViewById(R.id.iv_password_hint).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                closeKeyboard(v);
                break;
            case R.id.iv_password_hint:
                registeredpaswordIsHint = !registeredpaswordIsHint;
                if (registeredpaswordIsHint) {
                    etPassword.setTransformationMethod(null);
                } else {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            case R.id.btn_send_validation:
                // readPhone must run first because sendVerificationCode checks the phone field,
                // not the EditText; without it an earlier or null value would be checked.
                readPhone();
                sendVerificationCode();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_determine:
                commit();
                break;
        }
    }

    /**
     * Reads all three inputs, then checks them in order: empty phone, phone format, empty code,
     * empty password, short password. Each check stops at the first failure with its own toast, so
     * only one message ever shows and no request is sent.
     */
    private void commit() {
        readPhone();
        readValidationCode();
        readPassword();

        if (TextUtils.isEmpty(phone)) {
            MyToast.showToas("手机号码不能为空");
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            MyToast.showToas("手机号码格式不正确");
            return;
        }
        if (TextUtils.isEmpty(validationCode)) {
            MyToast.showToas("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MyToast.showToas("请设置密码");
            return;
        }
        // The length is counted after trimming: "  12345 " becomes "12345", which is 5 characters
        // and is rejected.
        if (password.length() < 6) {
            MyToast.showToas("密码长度不符合要求");
            return;
        }

        WaterCleanService loginService = ServiceGenerator.createService(WaterCleanService.class);
        // The reset request builds its parameters with buildRegisterParams, from the same phone,
        // password and code.
        Observable<BaseResult> observable = loginService.resetPassword(ParamsHelper.buildRegisterParams(phone, password, validationCode));
        // subscribeOn(io) runs the request off the main thread; observeOn(main) lets the callbacks
        // show toasts and start activities.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas("网络错误");
                    }

                    @Override
                    public void onNext(BaseResult registeredResult) {
                        if (registeredResult.errcode == 0) {
                            MyToast.showToas("密码设置成功");

                            countDown();

                            // finishAll runs before LoginActivity_ is started, so the login screen
                            // that opens next is not among the activities it acts on.
                            Activitystack.finishAll();
                            LoginActivity_.intent(RetrievePasswordActivity.this).start();
                        } else {
                            MyToast.showToas(registeredResult.errmsg);
                        }
                    }
                });
    }

    /**
     * Disables the button at once, so repeated taps during the check and the request do nothing.
     * Each failure path re-enables it, while success leaves it disabled until countDown reaches 0.
     */
    void sendVerificationCode() {
        btnSendValidation.setEnabled(false);
        if (TextUtils.isEmpty(phone)) {
            MyToast.showToas("手机号码不能为空!");
            btnSendValidation.setEnabled(true);
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            MyToast.showToas("手机号码格式不正确!");
            btnSendValidation.setEnabled(true);
            return;
        }
        WaterCleanService smsCodeService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> observable = smsCodeService.captcha(ParamsHelper.buildCaptchaParams(phone, "2"));
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas("网络错误");
                        btnSendValidation.setEnabled(true);
                    }

                    @Override
                    public void onNext(BaseResult smsResult) {
                        if (smsResult.errcode == 0) {
                            MyToast.showToas("获取验证码成功");
                            countDown();
                        } else {
                            MyToast.showToas(smsResult.errmsg);
                            btnSendValidation.setEnabled(true);
                        }
                    }
                });

    }

    /**
     * All three readers trim, so input made only of spaces becomes "" and fails the isEmpty
     * checks.
     */
    public void readPhone() {
        phone = etPhone.getText().toString().trim();
    }

    public void readPassword() {
        password = etPassword.getText().toString().trim();
    }

    public void readValidationCode() {
        validationCode = etValidationCode.getText().toString().trim();
    }


    /**
     * A no-argument Handler binds to the looper of the thread that creates it. This field is set
     * while the activity is built on the main thread, so handleMessage may change the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj carries the boxed int posted by countDown's loop.
            int time = (Integer) msg.obj;
            btnSendValidation.setText("重新发送(" + time + ")");

            // Values above 0 only change the label and keep the button disabled; at 0 the default
            // label returns and taps are accepted again.
            if (time <= 0) {
                btnSendValidation.setText("发送验证码");
                btnSendValidation.setEnabled(true);
            }
        }
    };

    /**
     * Starts a thread that posts 61 messages, from 60 down to 0, one second apart, so the button
     * unlocks about 60 seconds later. If isFinishing turns true first, the loop ends early and the
     * 0 message is never sent.
     */
    public void countDown() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Example: i=60 is posted at once and shows "重新发送(60)"; after 60 one-second sleeps
                // i=0 is posted and the button resets.
                for (int i = 60; i >= 0 && !isFinishing(); i--) {
                    Message msg = Message.obtain();
                    msg.obj = i;
                    handler.sendMessage(msg);
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }


    /**
     * Hides the soft keyboard, using the window token of the tapped view.
     */
    void closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
