/*
 * Lets the signed-in user change their nickname. After the views are bound, the field is filled
 * from the current user held by App. The save button checks the trimmed text and then sends it to
 * the server through the Retrofit/RxJava service. The local User record is changed only when the
 * server answers errcode 0; then the new name goes back to the caller as the "nickname" extra with
 * RESULT_OK, and the screen closes. The nickName field carries the checked text from saveNickName
 * into the asynchronous callback.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.bradavan.jingshuiqipz.view.MyEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_modifynickname)
public class ModifyNickNameActivity extends BaseActivity {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    @ViewById(R.id.tv_save)
    TextView tvSave;

    @ViewById(R.id.tv_title)
    TextView tvTitle;


    @ViewById(R.id.et_nickname)
    MyEditText etNickName;

    /**
     * Trimmed text captured by saveNickName; the network callback reads it later, so it must be
     * set before setUserInfo runs.
     */
    String nickName;

    /**
     * 网络请求
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);

    private Intent intent;

    @AfterViews
    void setcontent(){
        tvSave.setVisibility(View.VISIBLE);
        // The activity handles its own clicks; onClick dispatches on the view id.
        tvSave.setOnClickListener(this);
        tvSave.setText("确定");

        tvTitle.setText(R.string.change_nickname);
        ivBack.setOnClickListener(this);

        // The field is filled only when the stored nickname is non-empty; otherwise it is left
        // untouched.
        String nickname = App.getInstance().getCurrentUser().nickname;
        if(!TextUtils.isEmpty(nickname)) {
            etNickName.setText(nickname);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.tv_save:
                saveNickName();
                break;
            default:
                break;
        }
    }

    public void saveNickName(){
        // Checks run in order: empty text shows one message and returns; text rejected by
        // StringUtils.checkAccountMark shows the format message; only then does the progress
        // dialog open and the request go out. For example, "  " trims to "" and stops at the first
        // branch.
        nickName = etNickName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)){
            MyToast.showToas(getString(R.string.user_is_no));
            return;
        }else if(TextUtils.isEmpty(nickName)||(!TextUtils.isEmpty(nickName)&&!StringUtils.checkAccountMark(nickName))){
            MyToast.showToas("昵称只能是字母数字下划线或汉字组成，请重新确认");
        }else{
            /************************添加等待动画*************************/
            showProgressDialog(getResources().getString(R.string.saving_edit), false, false);
            setUserInfo();
        }
    }

    private void setUserInfo(){
        // Only the nickname is sent; the seven other profile parameters are passed as null.
        Observable<BaseResult> baseResultObservable = waterCleanService.setUserInfo(ParamsHelper.buildUserInfoParams(nickName,null,null,null,null, null,null,null));
        // The request runs on the IO scheduler and its callbacks arrive on the main thread, so
        // views, toasts and finish can be used directly in them.
        baseResultObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseResult>() {
            @Override
            public void onCompleted() {
                // 方法走完后走此方法
            }

            @Override
            public void onError(Throwable e) {
                // 出现异常走此方法
                closeProgressDialog();
                MyToast.showToas(getString(R.string.save_failed));
            }

            @Override
            public void onNext(BaseResult baseResult) {
                closeProgressDialog();
                // 获得的数据处理
                if(baseResult.errcode == 0){
                    User currentUser = App.getInstance().getCurrentUser();
                    currentUser.nickname = nickName;

                    currentUser.save();

                    // The launching intent is reused to carry the result, with the new name under
                    // the "nickname" extra.
                    Intent intent = getIntent();
                    intent.putExtra("nickname", nickName);
                    // 设置用于回传数据的 ResultCode 以及 Intent 对象
                    setResult(RESULT_OK, intent);

                    MyToast.showToas("修改成功");
                    finish();
                }else{
                    closeProgressDialog();
                    MyToast.showToas( getString(R.string.save_failed));
                }
            }
        });
    }

}
