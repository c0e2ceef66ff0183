package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.jingshuiqipz.activities.*;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.utils.Sp;

import org.junit.Test;

import standin.AppStart;
import standin.cloud.CloudServer;

/** Log in, register, retrieve and change the password. */
public class AccountTest extends Screens {

    /**
     * Both fields are typed on every call, so each attempt replaces what the previous one left in
     * them.
     */
    static void login(Activity a, String phone, String password) {
        type(a, R.id.et_user, phone);
        type(a, R.id.et_password, password);
        click(a, R.id.btn_login);
    }

    @Test
    public void firstLoginWithEmptyProfileGoesToProfileAndRestartGoesToMain() {
        // The account exists in the cloud but has an empty profile, so the first login must lead
        // to the profile screen, not the main one.
        String phone = registered();
        Activity login = AppStart.start();
        assertEquals(LoginActivity_.class, login.getClass());
        login(login, phone, "secret1");
        started(StartPersonInfoActivity_.class);
        User user = User.getCurrentUser();
        assertEquals(phone, user.phone);
        assertEquals(UserManager.getToken(), user.token);
        // The phone is kept in shared preferences after login, so it is still there for the next
        // start.
        assertEquals(phone, Sp.getSpInstance().getString(Constants.LOGIN_PHONE));

        // Running onCreate again stands in for a restart; the stored login now leads straight to
        // the main screen.
        App.getInstance().onCreate();
        assertEquals(MainActivity_.class, AppStart.start().getClass());
    }

    @Test
    public void loginWithAFullProfileGoesToMainAndAKnownUserToo() {
        String phone = registered();
        server.user(phone).info.putAll(CloudServer.map("nickname", "小明", "contact", "13912345678",
                "province", "广东省", "city", "深圳市", "district", "南山区", "birth", "1990-01-02"));
        Activity login = open(LoginActivity_.class);
        login(login, phone, "secret1");
        started(MainActivity_.class);
        User user = User.getCurrentUser();
        assertEquals("小明", user.nickname);
        assertEquals("南山区", user.district);
        assertEquals("13912345678", user.phone);

        // A second login by the same user must show the success toast and go to the main screen
        // again.
        login(open(LoginActivity_.class), phone, "secret1");
        toast("登录成功");
        started(MainActivity_.class);
    }

    @Test
    public void loginChecksItsInputAndLinksToRetrieveAndRegister() {
        Activity a = open(LoginActivity_.class);
        click(a, R.id.btn_login);
        toast(R.string.input_phone);
        // The phone "12345" is malformed but the password is empty, and the password message wins,
        // so the empty-password check runs before the phone-format check.
        login(a, "12345", "");
        toast(R.string.input_password);
        login(a, "12345", "secret1");
        toast(R.string.error_invalid_phone);
        login(a, registered(), "wrong-password");
        // The toast is the screen's own failure text with the server's reason appended after a
        // comma.
        toast(a.getString(R.string.login_failed) + ",密码或账号错误");
        // A refused login must leave no current user behind.
        assertNull(User.getCurrentUser());

        click(a, R.id.tv_forget_password);
        // Extra type 1 opens the retrieve screen in forgotten-password mode, which gives it the
        // forget_password title.
        assertEquals(1, started(RetrievePasswordActivity_.class).getIntExtra("extra_type", 0));
        click(a, R.id.tv_register);
        started(RegisterActivity_.class);
    }

    @Test
    public void registerWithAnSmsCode() {
        Activity a = open(RegisterActivity_.class);
        String phone = newPhone();
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_send_validation);
        toast(R.string.getcode_success);
        type(a, R.id.et_validation_code, server.vcode(phone));
        type(a, R.id.et_registered_password, "secret1");
        click(a, R.id.btn_registered);
        toast(R.string.registered_success);
        // A successful registration closes the screen and stores the phone, but does not log in
        // here.
        assertTrue(a.isFinishing());
        assertEquals(phone, Sp.getSpInstance().getString(Constants.LOGIN_PHONE));
        // Zero from the SDK means the login was accepted; any other value is a refusal.
        assertEquals(0, sdk(cb -> UserManager.loginUser(phone, "secret1", cb)));

        click(a, R.id.tv_user_agreement);
        started(UserAgreementActivity_.class);
    }

    @Test
    public void registerChecksItsInputAndShowsTheServersError() {
        Activity a = open(RegisterActivity_.class);
        // The send-code button checks, in order: phone present, phone well formed, phone not yet
        // registered. The server's refusal is shown word for word.
        click(a, R.id.btn_send_validation);
        toast(R.string.phone_isempty);
        type(a, R.id.et_phone, "1234");
        click(a, R.id.btn_send_validation);
        toast(R.string.error_invalid_phone);
        type(a, R.id.et_phone, registered());
        click(a, R.id.btn_send_validation);
        toast("user already registered");

        // The register button checks code, then password, then password length, and only then asks
        // the server. That is why "123456" is turned down with the server's text.
        type(a, R.id.et_phone, newPhone());
        click(a, R.id.btn_registered);
        toast(R.string.input_code);
        type(a, R.id.et_validation_code, "123456");
        click(a, R.id.btn_registered);
        toast(R.string.set_Password);
        type(a, R.id.et_registered_password, "12345");
        click(a, R.id.btn_registered);
        toast(R.string.passworid_length_error);
        type(a, R.id.et_registered_password, "secret1");
        click(a, R.id.btn_registered);
        toast("wrong verification code");
    }

    @Test
    public void combinedScreenRegistersThenLogsIn() {
        // Unlike RegisterActivity, this screen logs in straight after registering and opens the
        // main screen.
        Activity a = open(LoginAndRegistActivity_.class);
        click(a, R.id.rb_registered);
        String phone = newPhone();
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_registered);
        toast(R.string.input_code);
        // With the phone present the code is reported missing first; with the phone cleared the
        // phone message wins, so phone comes before code.
        type(a, R.id.et_phone, "");
        click(a, R.id.btn_registered);
        toast(R.string.phone_isempty);

        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_send_validation);
        toast(R.string.getcode_success);
        type(a, R.id.et_validation_code, server.vcode(phone));
        type(a, R.id.et_registered_password, "secret1");
        click(a, R.id.btn_registered);
        started(MainActivity_.class);
        assertEquals(phone, User.getCurrentUser().phone);

        click(a, R.id.rb_login);
        login(a, phone, "secret1");
        started(MainActivity_.class);
    }

    @Test
    public void retrieveAForgottenPassword() {
        String phone = registered();
        Activity a = open(RetrievePasswordActivity_.class, new Intent().putExtra("extra_type", 1));
        assertEquals(a.getString(R.string.forget_password), text(a, R.id.tv_title));
        // Each row fills one more field than the row before, so each toast names the first check
        // that fails. The last row passes every local check and is refused by the server for the
        // code "1".
        String[][] checks = {{"", "", "", "手机号码不能为空"}, {"123", "", "", "手机号码格式不正确"}, {phone, "", "", "请输入验证码"},
                {phone, "1", "", "请设置密码"}, {phone, "1", "123", "密码长度不符合要求"}, {phone, "1", "newpass1", "wrong verification code"}};
        for (String[] c : checks) {
            type(a, R.id.et_phone, c[0]);
            type(a, R.id.et_validation_code, c[1]);
            type(a, R.id.et_registered_password, c[2]);
            click(a, R.id.btn_determine);
            toast(c[3]);
        }
        // After two taps the field has no transformation method, so the password shows as plain
        // text.
        click(a, R.id.iv_password_hint);
        click(a, R.id.iv_password_hint);
        assertNull(((EditText) a.findViewById(R.id.et_registered_password)).getTransformationMethod());

        // The password field still holds "newpass1" from the last row, so only the real code is
        // needed now.
        click(a, R.id.btn_send_validation);
        toast("获取验证码成功");
        type(a, R.id.et_validation_code, server.vcode(phone));
        click(a, R.id.btn_determine);
        toast("密码设置成功");
        started(LoginActivity_.class);
        // The new password works and the old one no longer does.
        assertEquals(0, sdk(cb -> UserManager.loginUser(phone, "newpass1", cb)));
        assertNotEquals(0, sdk(cb -> UserManager.loginUser(phone, "secret1", cb)));
    }

    @Test
    public void changeThePasswordThenLogInAgain() {
        User user = loggedIn();
        Activity a = open(ChangePasswordActivity_.class);
        String[][] checks = {{"", "abcdef", "abcdef", "密码输入不能为空"}, {"secret1", "abcdef", "abcdeg", "两次输入新密码不同"},
                {"secret1", "abc", "abc", "密码长度不能小于6位"}, {"wrong1", "abcdef", "abcdef", "old password wrong"}};
        for (String[] c : checks) {
            type(a, R.id.et_old_password, c[0]);
            type(a, R.id.et_new_password, c[1]);
            type(a, R.id.et_re_new_password, c[2]);
            click(a, R.id.tv_save);
            toast(c[3]);
        }
        // The new-password fields still hold "abcdef" from the last row, so only the old password
        // is corrected.
        type(a, R.id.et_old_password, "secret1");
        click(a, R.id.tv_save);
        toast("密码修改成功，请重新登录！");
        started(LoginActivity_.class);
        // A password change clears both the App's and User's current user, and the next start
        // lands on login rather than main.
        assertNull(App.getInstance().getCurrentUser());
        assertNull(User.getCurrentUser());
        assertNotEquals(0, sdk(cb -> UserManager.loginUser(user.phone, "secret1", cb)));

        App.getInstance().onCreate();
        assertEquals(LoginActivity_.class, AppStart.start().getClass());
    }
}
