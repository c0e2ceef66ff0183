/*
 * Lets the signed-in user change their password. setcontent wires the back arrow and the confirm
 * button, and onClick sends a confirm tap to changePwd. changePwd checks the three inputs locally,
 * then posts the old and new password to the server through an RxJava call. On success the stored
 * user is updated and cleared, the login screen starts and the other activities on the stack are
 * finished, so the user must sign in again. On failure only a toast is shown and the form stays
 * open.
 */
package com.bradavan.jingshuiqipz.activities;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Activitystack;
import com.bradavan.jingshuiqipz.utils.Init;
import com.bradavan.jingshuiqipz.view.LoadingDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_changepassword)
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.et_old_password)
    EditText etOldPassword;
    @ViewById(R.id.et_new_password)
    EditText etNewPassword;
    @ViewById(R.id.et_re_new_password)
    EditText etReNewPassword;
    @ViewById(R.id.tv_save)
    TextView tvSave;

    private String newPassword;  //新密码
    private String oldPassword;  //旧密码
    private String reNewPassword;  //再次输入的新密码
    LoadingDialog loadingDialog; //加载提示

    private boolean registeredpaswordIsHint = true;

    @AfterViews
    void setcontent() {
        // Created once so changePwd and both subscriber callbacks share one dialog; it is shown
        // before the request and dismissed in onNext or onError.
        loadingDialog = new LoadingDialog(this);
        tvTitle.setText(R.string.change_password);
        ivBack.setOnClickListener(this);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(this);
        tvSave.setText("确定");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.tv_save:
                changePwd();
                break;
            default:
                break;
        }

    }

    private void changePwd() {
        String oldPwd = etOldPassword.getText().toString();
        String newPwd = etNewPassword.getText().toString();
        String reNewPwd = etReNewPassword.getText().toString();

        // Checks stop at the first failure: any empty field, then a mismatch between the two new
        // entries, then length. For example "abc12" typed twice passes the first two checks but
        // fails the six-character minimum.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(reNewPwd)) {
            Init.showToast("密码输入不能为空");
            return;
        }
        if (!newPwd.equals(reNewPwd)) {
            Init.showToast("两次输入新密码不同");
            return;
        }

        if (newPwd.length() <6||reNewPwd.length() < 6) {
            Init.showToast("密码长度不能小于6位");
            return;
        }

        // Shown only after every local check passes, so rejected input never leaves the dialog
        // open.
        loadingDialog.show();
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> baseResultObservable = waterCleanService.changePassword(ParamsHelper.buildChangePasswordParams(oldPwd, newPwd));
        // The request runs on the IO scheduler while callbacks arrive on the main thread, which
        // the dialog and toast calls in them need.
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        MyToast.showToas(R.string.net_error);
                        System.out.println(e.toString());
                        Log.d(TAG, "onError: ------" + e.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        loadingDialog.dismiss();
                        // Only errcode 0 counts as success; any other code shows the server's
                        // errmsg and leaves the user signed in.
                        if (baseResult.errcode == 0) {
                            // The user record is saved with type 2 before the in-memory current
                            // user is cleared; the login screen then starts and the other
                            // activities are finished, so back navigation cannot return to screens
                            // of the old session.
                            App.getInstance().getCurrentUser().type = 2;
                            App.getInstance().getCurrentUser().save();
                            App.getInstance().setCurrentUser(null);
                            LoginActivity_.intent(ChangePasswordActivity.this).start();
                            Activitystack.finishOther(LoginActivity.class.getSimpleName());
                            MyToast.showToas("密码修改成功，请重新登录！");
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }
                    }
                });
    }
}
