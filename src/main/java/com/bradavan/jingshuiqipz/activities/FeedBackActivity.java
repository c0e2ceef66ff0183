/*
 * Sends the user's feedback text to the server. A click on the submit button or the save text
 * reads the trimmed input into feedBackContent. Empty input gives a prompt toast; otherwise
 * netWork posts the text through the WaterCleanService feedback call. The request runs on the
 * RxJava io scheduler and its result is handled on the main thread: errcode 0 clears the input,
 * while any other code or a network error shows a toast.
 */
package com.bradavan.jingshuiqipz.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.view.MyEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 提交反馈信息
 */
@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    @ViewById(R.id.et_feedback_content)
    MyEditText etFeedBackContent;
    @ViewById(R.id.btn_submit)
    Button btnSunMit;
    @ViewById(R.id.tv_save)
    TextView tvSave;

    /**
     * Trimmed text from the last read; set to null after a successful submit.
     */
    String feedBackContent;

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.feedback);
        ivBack.setOnClickListener(this);
        btnSunMit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // tv_save and btn_submit share the same check-then-submit path.
        switch (v.getId()) {
            case R.id.tv_save:
                readFeedBackContent();
                if (TextUtils.isEmpty(feedBackContent)) {
                    MyToast.showToas(getResources().getString(R.string.please_input));
                } else {
                    netWork();
                }
                break;
            case R.id.btn_submit:
                readFeedBackContent();
                if (TextUtils.isEmpty(feedBackContent)) {
                    MyToast.showToas(getResources().getString(R.string.please_input));
                } else {
                    netWork();
                }
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void netWork() {
        WaterCleanService waterCleanService = ServiceGenerator
                .createService(WaterCleanService.class);

        // Only the content is supplied; the second argument to buildFeedbackParams is passed as
        // null.
        Observable<BaseResult> observable = waterCleanService.feedback(ParamsHelper.buildFeedbackParams(feedBackContent, null));

        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets
        // the callbacks touch views and show toasts.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseResult>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // Any transport or parsing failure ends here with a generic network-error toast;
                // the input is kept so the user can try again.
                MyToast.showToas(getResources().getString(R.string.net_error));
            }

            @Override
            public void onNext(BaseResult baseResult) {
                // errcode 0 means the server accepted the feedback; clearing the field means a
                // later tap finds it empty and prompts instead of resending.
                if (baseResult.errcode == 0) {
                    MyToast.showToas(getResources().getString(R.string.submit_success));
                    etFeedBackContent.getText().clear();
                    feedBackContent = null;

                } else {
                    MyToast.showToas(getResources().getString(R.string.submit_error));
                }

            }
        });
    }


    void readFeedBackContent() {
        // trim() makes input made only of whitespace count as empty in the check that follows.
        feedBackContent = etFeedBackContent.getText().toString().trim();
    }

}
