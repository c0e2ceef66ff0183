/*
 * Registers a new account from a phone number, an SMS verification code and a password. The send
 * button requests a code for a validated phone number and stays disabled while a background thread
 * counts 60 seconds down through handler, which re-enables it at zero. The register button checks
 * phone, code and password locally and submits them. On success it stores the phone in Sp under
 * LOGIN_PHONE and closes the screen. Both network calls run on the io scheduler and report back on
 * the main thread.
 */
package com.bradavan.jingshuiqipz.activities;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.RegisterResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Sp;
import com.bradavan.jingshuiqipz.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.iv_nav_left)
    ImageView ivNavLeft;
    @ViewById(R.id.btn_send_validation)
    Button btnSendValidation;
    @ViewById(R.id.btn_registered)
    Button btnRegistered;
    @ViewById(R.id.et_phone)
    EditText etPhone;
    @ViewById(R.id.et_validation_code)
    EditText etValidationCode;
    @ViewById(R.id.et_registered_password)
    EditText etRegisteredPassword;
    @ViewById(R.id.tv_user_agreement)
    TextView tvUserAgreement;

    @Pref
    RollerSkatesPrefs_ prefs;

    @AfterViews
    void setcontent() {
        // Wires every clickable view to the activity's onClick once the annotated views are
        // injected.
        tvTitle.setText(R.string.register);
        ivNavLeft.setOnClickListener(this);
        btnSendValidation.setOnClickListener(this);
        btnRegistered.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_validation: // 发验证码
                sendVerificationCode();
                break;
            case R.id.btn_registered:// 注册
                registr();
                break;
            case R.id.iv_nav_left:// 后退
                finish();
                break;
            case R.id.tv_user_agreement:// 使用协议

                // Opens the agreement screen through the generated intent builder; this screen
                // stays open underneath it.
                UserAgreementActivity_.intent(RegisterActivity.this).start();
                break;
            default:
                break;
        }
    }

    void sendVerificationCode() {
        // The button is disabled before validation so repeated taps can't send several requests.
        // Every failure path below turns it back on, and after a success the countdown re-enables
        // it when it reaches zero.
        btnSendValidation.setEnabled(false);
        String phone = etPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            MyToast.showToas(getResources().getString(R.string.phone_isempty));
            btnSendValidation.setEnabled(true);
            return;
        } else {
            if (!StringUtils.isMobilePhone(phone)) {
                MyToast.showToas(getResources().getString(
                        R.string.error_invalid_phone));
                btnSendValidation.setEnabled(true);
                return;
            }

            WaterCleanService waterCleanService = ServiceGenerator
                    .createService(WaterCleanService.class);
            Observable<BaseResult> captcha = waterCleanService.captcha(ParamsHelper.buildCaptchaParams(phone, "1"));
            captcha.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.showToas(getResources().getString(
                                    R.string.net_error));
                            btnSendValidation.setEnabled(true);
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            if (baseResult.errcode == 0) {
                                MyToast.showToas(getResources().getString(R.string.getcode_success));
                                // The countdown starts only after the server accepts the request,
                                // so a rejected or failed send leaves the button usable right
                                // away.
                                countDown();
                            } else {
                                MyToast.showToas(baseResult.errmsg);
                                btnSendValidation.setEnabled(true);
                            }

                        }
                    });
        }
    }

    //验证码倒计时
    public void countDown() {
        // Runs off the main thread because it sleeps between ticks. It posts up to 61 messages,
        // from 60 down to 0, one per second, and stops posting once the activity is finishing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0 && !isFinishing(); i--) {
                    Message message = Message.obtain();
                    message.obj = i;
                    handler.sendMessage(message);
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * ticks are handled there and may touch the button. Each tick shows the resend label with the
     * seconds left, e.g. "(42)" appended. The 0 tick switches to the plain send label and
     * re-enables the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int secondsLeft = (Integer) msg.obj;
            btnSendValidation.setText(getString(R.string.again_send)
                    + "(" + secondsLeft + ")");
            if (secondsLeft <= 0) {
                btnSendValidation.setText(R.string.send);
                btnSendValidation.setEnabled(true);
            }

        }

    };

    private void registr() {
        String phone = etPhone.getText().toString().trim();
        // The checks run in the order phone, code, password, and each stops at the first failure
        // with a matching toast.
        if (StringUtils.isEmpty(phone)) {
            MyToast.showToas(getResources().getString(R.string.phone_isempty));
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            MyToast.showToas(getResources().getString(R.string.error_invalid_phone));
            return;
        }
        String validationCode = etValidationCode.getText().toString().trim();
        if (TextUtils.isEmpty(validationCode)) {
            MyToast.showToas(getString(R.string.input_code));
            return;
        }

        String registeredPssword = etRegisteredPassword.getText().toString().trim();
        if (TextUtils.isEmpty(registeredPssword)) {
            MyToast.showToas(getString(R.string.set_Password));
            return;
        }
        // The password is trimmed first, so leading and trailing spaces don't count toward the
        // six-character minimum; e.g. " abc12 " becomes "abc12" and is rejected.
        if (registeredPssword.length() < 6) {
            MyToast.showToas(getString(R.string.passworid_length_error));
            return;
        }
        WaterCleanService waterCleanService = ServiceGenerator
                .createService(WaterCleanService.class);
        Observable<RegisterResult> register = waterCleanService.register(ParamsHelper.buildRegisterParams(phone, registeredPssword, validationCode));
        register.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<RegisterResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure shows a generic error and keeps the form filled so the
                        // user can retry.
                        MyToast.showToas(getResources().getString(
                                R.string.net_error));
                    }

                    @Override
                    public void onNext(RegisterResult registerResult) {
                        if (registerResult.errcode == 0) {
                            MyToast.showToas(getString(R.string.registered_success));
                            // The phone is saved under LOGIN_PHONE before the screen closes.
                            Sp.getSpInstance().putString(Constants.LOGIN_PHONE, phone);
                            finish();
                        } else {
                            MyToast.showToas(registerResult.errmsg);
                        }
                    }
                });
    }
}
