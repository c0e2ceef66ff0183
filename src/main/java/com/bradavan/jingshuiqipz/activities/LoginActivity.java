/*
 * Signs a user in with a phone number and password through the cloud UserManager, then records the
 * session on the device and decides which screen comes next. Both fields are checked for emptiness
 * and the phone for format before the login call. On success, loginSuccess stores the User row,
 * the phone in Sp and the user name in prefs, and sets that User as the app's current user. A user
 * with no local row counts as a first login, and getUserInfo then fetches the server profile,
 * which either fills in that current user or sends the user to the personal info screen. The phone
 * saved here is read back in onResume to prefill the field.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.UserResult;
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

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity{

    @ViewById(R.id.et_user)
    EditText etUser;

    @ViewById(R.id.et_password)
    EditText etPasword;

    @ViewById(R.id.btn_login)
    Button btnLogin;

    @ViewById(R.id.tv_forget_password)
    TextView tvForgetPassword;

    @ViewById(R.id.tv_register)
    TextView tvRegister;

    @Pref
    RollerSkatesPrefs_ prefs;

    @AfterViews
    void setcontent(){
        // All three views send their clicks to this activity's onClick, which tells them apart by
        // view id.
        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the phone that loginSuccess saved, so a returning user sees the last number used,
        // with the cursor placed at its end.
        String phone = Sp.getSpInstance().getString(Constants.LOGIN_PHONE);
        if (!TextUtils.isEmpty(phone)){
            etUser.setText(phone);
            etUser.setSelection(phone.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(this, RetrievePasswordActivity_.class);
                // Passes TYPE_FORGET_PASSWORD under the key extra_type, so the retrieve screen
                // knows which flow opened it.
                intent.putExtra("extra_type",RetrievePasswordActivity.TYPE_FORGET_PASSWORD);
                startActivity(intent);
                break;
            case R.id.tv_register:
                RegisterActivity_.intent(this).start();
                break;
            default:
                break;
        }
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and stops at the
        // checks below.
        String user = etUser.getText().toString().trim();
        String password = etPasword.getText().toString().trim();

        if (StringUtils.isEmpty(user)){
            MyToast.showToas(getString(R.string.input_phone));
            return;
        }

        if (StringUtils.isEmpty(password)){
            MyToast.showToas(getString(R.string.input_password));
            return;
        }


        // The format check runs only after both fields are present; an invalid number only shows a
        // toast, and no request is sent.
        Boolean isPhoneValid = StringUtils.isMobilePhone(user);
        if (!isPhoneValid) {
            MyToast.showToas(getString(R.string.error_invalid_phone));
        }else {
            UserManager.loginUser(user, password, new DTIOperateCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult data, int code) {
                    // Any exception while reading uid and token, for example a missing data
                    // object, is caught and shown as a login failure instead of crashing.
                    try {
                        String uid = data.getData().getUid();
                        String token = data.getData().getToken();
                        loginSuccess(uid, token);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        MyToast.showToas(getString(R.string.login_failed));
                    }
                }
                @Override
                public void onFail(Object error, int code, String info) {
                    // Every failure, whatever its code or info, gets the same text: the login
                    // failed string plus a note that the password or account is wrong.
                    MyToast.showToas(getString(R.string.login_failed)+",密码或账号错误");
                }
            });
        }
    }

    private void loginSuccess(String uid, String token) {

        // Re-reads the field rather than taking a parameter, so the value stored is whatever the
        // phone field holds when the callback arrives.
        String userName = etUser.getText().toString().trim();

        boolean isFirstLogin = false; //是否首次登录

        // No local row for this uid marks a first login on this device; only in that case is the
        // nickname seeded with the phone number.
        User user = User.getUserById(uid);
        if (user == null) {
            isFirstLogin = true;
            user = new User();
            user.uid=uid;
            user.nickname=userName;
        }

        Sp.getSpInstance().putString(Constants.LOGIN_PHONE,userName);
        user.token = token;
        user.phone = userName;
        user.type = 1;
        // Token, phone and type are refreshed on every login, for new and existing rows alike,
        // before saving.
        user.save();
        prefs.userName().put(userName);
        // getUserInfo later edits this same current user object, so it has to be set before that
        // call.
        App.getInstance().setCurrentUser(user);

        // Known users go straight to the main screen; a first login waits for the profile request,
        // which picks the next screen.
        if (isFirstLogin){
            getUserInfo(uid,token);
        }else {
            MainActivity_.intent(this).start();
            MyToast.showToas("登录成功");
            finish();

        }
    }

    public void getUserInfo(String uid,String token){

        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<UserResult> baseResultObservable = waterCleanService.getUserInfo(ParamsHelper.buildUidTokenParams(uid,token));
        // The request runs on an IO thread, while the callbacks run on the main thread because
        // they start activities and show toasts.
        baseResultObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<UserResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A network or parsing error sends the user to the personal info screen to fill in
                // their profile.
                StartPersonInfoActivity_.intent(LoginActivity.this).start();
                finish();
                System.out.println(e.toString());
                Log.d(TAG, "onError: ------"+e.toString());
            }

            @Override
            public void onNext(UserResult baseResult) {

                if (baseResult.errcode == 0){
                    // If any of the five profile fields is null or empty, the user is sent to fill
                    // in the profile; only a complete profile is copied into the local User.
                    if (TextUtils.isEmpty(baseResult.data.province) || TextUtils.isEmpty(baseResult.data.city) || TextUtils.isEmpty(baseResult.data.district) ||TextUtils.isEmpty(baseResult.data.contact)||TextUtils.isEmpty(baseResult.data.nickname)){
                        StartPersonInfoActivity_.intent(LoginActivity.this).start();
                    }else {
                        User user = App.getInstance().getCurrentUser();
                        user.nickname = baseResult.data.nickname;
                        user.province = baseResult.data.province;
                        user.city = baseResult.data.city;
                        user.district = baseResult.data.district;
                        // The server's contact field overwrites the phone that was stored at
                        // login.
                        user.phone = baseResult.data.contact;
                        user.birth = baseResult.data.birth;
                        user.sex = baseResult.data.sex;
                        user.avatar = baseResult.data.image;
                        user.save();
                        MainActivity_.intent(LoginActivity.this).start();
                        finish();
                    }
                }else{
                    // A non-zero errcode shows the server's message and still opens the profile
                    // screen.
                    MyToast.showToas(baseResult.errmsg);
                    StartPersonInfoActivity_.intent(LoginActivity.this).start();
                }
                // Runs on every onNext path, so the login screen closes whichever screen was
                // opened.
                finish();
            }
        });
    }
}
