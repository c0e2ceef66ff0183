/*
 * Shows the user's points total and a history of sign-in records, and lets the user sign in from a
 * button. Every resume clears the time and integral lists and reloads them from the points
 * endpoint. A successful sign-in clears them again, shows a dialog that fades out, and reloads.
 * During a reload, the first record in the response is compared with today's date, and on a match
 * the sign-in button is switched to a disabled, signed-in look. The two lists stay index-aligned
 * and back the list adapter.
 */
package com.bradavan.jingshuiqipz.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.SignInAdapter;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.IntegralResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_signin)
public class SignInActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.iv_back)
    ImageView ivBack;
    @ViewById(R.id.lv_integer)
    ListView lvInteger;
    @ViewById(R.id.tv_integer)
    TextView tvIntegral;
    @ViewById(R.id.tv_signin)
    TextView tvSignin;
    private String serverDate;
    /**
     * Overwritten with the current time each time showSignedInIfToday runs.
     */
    private long currentDate = System.currentTimeMillis();
    private Dialog dialog;
    private TextView tvMsg;
    private SignInAdapter signInAdapter;
    /**
     * Row i of time and integral describe the same record. Both are cleared before every reload so
     * new results are not appended to stale rows.
     */
    List<String> time = new ArrayList<>();
    List<String> integral = new ArrayList<>();

    @AfterViews
    void setcontent() {
        ivBack.setOnClickListener(this);
        tvSignin.setOnClickListener(this);

    }

    /**
     * Reloading on each resume refreshes the total, the history and the button state whenever the
     * screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        time.clear();
        integral.clear();
        getIntegral();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_signin:
                netWorkSignIn();
                break;
        }
    }

    /**
     * Each call installs a new adapter over the lists it is given.
     */
    void setListviewData(ListView listView, List<String> time, List<String> integral) {
        signInAdapter = new SignInAdapter();
        signInAdapter.setData(time, integral);
        listView.setAdapter(signInAdapter);
    }

    void netWorkSignIn() {
        // A new service instance is created for each sign-in. The request runs on io and its
        // result is observed on the main thread, so the handlers can update views.
        final WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> observable = service.signin(ParamsHelper.signin());
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Only errcode 0 counts as a successful sign-in. Every other code goes to
                        // signInError.
                        if (baseResult.errcode == 0) {
                            signInsuccess(baseResult.errmsg);
                        } else {
                            signInError(baseResult.errcode);
                        }
                    }
                });

    }

    void signInError(int errcode) {


    }

    void signInsuccess(String errmsg) {
        // Clears before reloading so the fresh records replace the old ones. The reload also
        // disables the button if its first record falls on today.
        time.clear();
        integral.clear();
        showDialog();
        getIntegral();

    }

    void getIntegral() {
        final WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<IntegralResult> observable = service.getIntegral(ParamsHelper.getIntegral(1));
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<IntegralResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(R.string.net_error);
                    }

                    @Override
                    public void onNext(IntegralResult integralResult) {
                        if (integralResult.errcode == 0) {
                            tvIntegral.setText(integralResult.integral);
                            for (int i = 0; i < integralResult.data.size(); i++) {
                                String ctime = integralResult.data.get(i).ctime;
                                // Converts seconds to milliseconds: ctime "1600000000" gives
                                // 1600000000000. The long multiplier keeps the product from
                                // overflowing int.
                                long time = Integer.parseInt(ctime) * 1000L;
                                serverDate = UiThreadAndContext.getDate(time);
                                SignInActivity.this.time.add(serverDate);
                                SignInActivity.this.integral.add(integralResult.data.get(i).integral);
                                // Only the first record in the response is checked against today's
                                // date.
                                if (i == 0) {
                                    showSignedInIfToday(time);
                                }
                            }
                            // Passes the local time, which here is the loop-scoped long shadowing
                            // the field. The field's name is resolved outside the loop, so the
                            // time list field is what reaches the adapter.
                            setListviewData(lvInteger, time, SignInActivity.this.integral);
                        } else {
                            // Any non-zero errcode shows a total of 0, and the list is not
                            // rebuilt.
                            tvIntegral.setText("0");
                        }
                    }
                });

    }

    /**
     * Compares the record's day string with today's, both produced by UiThreadAndContext.getDay.
     * On a match, the button gets the pressed background and text colour 0x33000000, which is
     * black at about 20% opacity. It is also disabled so it cannot be tapped again.
     */
    void showSignedInIfToday(long time) {
        currentDate = System.currentTimeMillis();
        String singInDay = UiThreadAndContext.getDay(time);
        String currentDay = UiThreadAndContext.getDay(currentDate);
        if (singInDay.equals(currentDay)) {
            tvSignin.setText("已签到+5");
            tvSignin.setTextColor(0x33000000);
            tvSignin.setBackgroundResource(R.mipmap.button_signin_pre);
            tvSignin.setEnabled(false);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. It closes only when the
     * two-second alpha fade from 1 down to 0 ends, and the end handler then removes the animator's
     * listeners.
     */
    public void showDialog() {
        final View view = View.inflate(this, R.layout.dialog_signin, null);
        dialog = new Dialog(this, R.style.CustomDialog2);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final ObjectAnimator anima = ObjectAnimator.ofFloat(view, "alpha", 1, 0.9f, 0.7f, 0.6f, 0);
        anima.setDuration(2000);
        anima.start();
        anima.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.dismiss();
                anima.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }
}
