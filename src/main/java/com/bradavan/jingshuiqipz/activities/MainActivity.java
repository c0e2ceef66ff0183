/*
 * Runs the main screen: a side menu that opens by dragging, around a content area that shows one
 * device-manager fragment. On creation it registers for EventBus events, fetches the user profile
 * and sends the JPush registration ID to the server. On every resume it refetches sign-in records
 * and redraws the avatar, nickname and new-message dot from App's current user and counter.
 * Network calls go through WaterCleanService and RxJava: requests run on the io scheduler and
 * results arrive on the main thread, so observers can change views. Menu taps open other screens
 * and close the drawer, and the sign-in button posts a sign-in and then rereads the records.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bradavan.draglayout.DragLayout;
import com.bradavan.draglayout.FragmentManager;
import com.bradavan.draglayout.MyRelativeLayout;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.CircleTransform;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.event.NewMessageEvent;
import com.bradavan.jingshuiqipz.fragment.DeviceManagerFragment_;
import com.bradavan.jingshuiqipz.misc.PicassoImageLoader;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.IntegralResult;
import com.bradavan.jingshuiqipz.result.UserResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements
        EasyPermissions.PermissionCallbacks {

    @ViewById(R.id.draglayout)
    DragLayout draglayoutDl;

    @ViewById(R.id.frameParent)
    MyRelativeLayout frameParentRl;

    @ViewById(R.id.tab_content)
    FrameLayout tabContentFl;

    @ViewById(R.id.iv_avatar)
    ImageView ivAvatar;

    @ViewById(R.id.ll_menu_my_msg)
    RelativeLayout llMenuMyMsg;

    @ViewById(R.id.ll_menu_avatar)
    LinearLayout llMenuAvatarVi;

    @ViewById(R.id.ll_menu_feedback)
    LinearLayout llMenuFeedback;

    @ViewById(R.id.ll_menu_about_us)
    LinearLayout llMenuAboutUs;

    @ViewById(R.id.ll_menu_faq)
    LinearLayout llMenuFaq;

    @ViewById(R.id.userName)
    TextView tvUserName;

    @ViewById(R.id.tv_message_flag)
    TextView tvMessageFlag;

    @Pref
    RollerSkatesPrefs_ prefs;

    @ViewById(R.id.tv_signin)
    TextView tv_signin;

    /**
     * Built in init around the tab_content container; the same key string both registers the tab
     * and selects it.
     */
    FragmentManager mFragmentManager;

    /**
     * Request code used when starting the scanner activity after camera permission is granted.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Checked in both permission callbacks; only results carrying this code start the scanner or
     * show the camera-failure toast.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 100;

    /**
     * Set when the activity is constructed, then overwritten with the clock on each
     * showSignedInIfToday call before the comparison.
     */
    private long currentDate = System.currentTimeMillis();

    @AfterViews
    public void init() {
        frameParentRl.setDragLayout(draglayoutDl);
        draglayoutDl.setDragListener(new DragLayout.DragListener() {

            @Override
            public void onOpen() {

            }

            @Override
            public void onDrag(float percent) {

            }

            @Override
            public void onClose() {

            }
        });

        // Every menu entry and the sign-in button are routed to onClick, which switches on the
        // view id.
        llMenuAvatarVi.setOnClickListener(this);
        llMenuMyMsg.setOnClickListener(this);
        llMenuAboutUs.setOnClickListener(this);
        llMenuFaq.setOnClickListener(this);
        llMenuFeedback.setOnClickListener(this);
        tv_signin.setOnClickListener(this);

        // Registers a single tab and shows it at once; the key passed to onTabChanged must be
        // identical to the one given to addTab.
        mFragmentManager = new FragmentManager(this, R.id.tab_content);
        mFragmentManager.addTab("device_manager", DeviceManagerFragment_.class, null);
        mFragmentManager.onTabChanged("device_manager");

        // Starts with the drawer shut; openMenu slides it open again.
        draglayoutDl.close();
    }

    public void openMenu() {
        draglayoutDl.open();
    }

    /**
     * Each menu case starts its screen with its own request code, 0 to 4, and closes the drawer so
     * the menu is shut when the user comes back; the sign-in case leaves the drawer as it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_signin:

                netWorkSignIn();
                break;
            case R.id.ll_menu_avatar:
                PersonInfoActivity_.intent(this)
                        .startForResult(0);
                draglayoutDl.close();
                break;
            case R.id.ll_menu_my_msg:
                MessageActivity_.intent(this)
                        .startForResult(1);
                draglayoutDl.close();
                break;
            case R.id.ll_menu_about_us:
                AboutUsActivity_.intent(this)
                        .startForResult(2);
                draglayoutDl.close();
                break;
            case R.id.ll_menu_faq:
                CommonProblemsActivity_.intent(this)
                        .startForResult(3);
                draglayoutDl.close();
                break;
            case R.id.ll_menu_feedback:
                FeedBackActivity_.intent(this)
                        .startForResult(4);
                draglayoutDl.close();
                break;
        }
    }

    /**
     * Draws the avatar cropped to a circle through CircleTransform, showing the placeholder while
     * the image loads.
     */
    void picassoLoadImage(Uri uri){

        Picasso.with(this)
                .load(uri)
                .transform(new CircleTransform())
                .placeholder(R.mipmap.photo_user1)
                .into(ivAvatar);
    }

    /**
     * Runs after onCreate and again whenever a menu screen returns, so sign-in state, avatar,
     * nickname and the message dot are refreshed each time; avatar and nickname are drawn again
     * when the getUserInfo reply arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getIntegral();

        upDataHead();
        upDataNickName();
        showNewMessage();
    }

    /**
     * Loads only when the stored user has an avatar; with null the view keeps whatever it already
     * shows.
     */
    void upDataHead(){
        User user = App.getInstance().getCurrentUser();
        if (user.avatar!=null){
            Uri uri=PicassoImageLoader.getUri(user.avatar);
            picassoLoadImage(uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * A null nickname blanks the label, so an earlier name does not stay on screen.
     */
    void upDataNickName() {
        User user=App.getInstance().getCurrentUser();
        if (user.nickname != null) {
            tvUserName.setText(user.nickname);
        } else {
            tvUserName.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Delivered on the main thread, so showNewMessage can change view visibility directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageReceiver(NewMessageEvent messageEvent) {
        showNewMessage();
        Log.d(TAG, "onNewMessageReceiver: --------");
    }

    /**
     * Reads the shared App.newMessageCount; MessageActivity sets it to zero after a successful
     * load, so the dot hides on the next resume.
     */
    private void showNewMessage() {
        if (App.newMessageCount > 0) {
            tvMessageFlag.setVisibility(View.VISIBLE);
        } else {
            tvMessageFlag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, covering the whole life of the activity.
        EventBus.getDefault().register(this);

        // Runs in the background; its reply overwrites the stored user fields and redraws the
        // header.
        getUserInfo();

        // The registration ID is sent through the jiguang endpoint, and each outcome is only
        // printed to standard output.
        String regId = JPushInterface.getRegistrationID(this);
        System.out.println("updateJPushRegId regId = " + regId);

        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> resultObservable = waterCleanService.jiguang(ParamsHelper.jiguang(regId));
        // observeOn puts the callbacks on the main thread and subscribeOn moves the request to the
        // io scheduler; in RxJava their order in the chain does not change this.
        resultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                        System.out.println("jpush onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("jpush onError "+e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        System.out.println("jpush result " +result.errcode+", "+
                                "msg " +result.errmsg);
                    }
                });

        if (!App.getInstance().hasGetedBalance()){//获取水币数据失败
        }

    }

    /**
     * On errcode 0, copies the profile fields into the current user, saves it and redraws avatar
     * and nickname; a non-zero errcode changes nothing, and a network failure shows the net_error
     * toast.
     */
    void getUserInfo(){
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<UserResult> resultObservable =
                waterCleanService.getUserInfo(ParamsHelper.getUserInfo());
        resultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UserResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(UserResult userResult) {
                        if (userResult.errcode==0){
                            User user=App.getInstance().getCurrentUser();
                            // The server nickname is not copied when it contains the literal in
                            // this check, so the local nickname stays; the remaining fields are
                            // copied in every success case.
                            if (!userResult.data.nickname.contains("淀粉")){
                                user.nickname=userResult.data.nickname;
                            }
                            user.avatar=userResult.data.image;

                            user.birth=userResult.data.birth;

                            user.height=userResult.data.height;
                            user.sex=userResult.data.sex;
                            user.weight=userResult.data.weight;
                            // save persists the update; upDataHead and upDataNickName then read
                            // the same user object back.
                            user.save();
                            upDataHead();
                            upDataNickName();
                        }
                    }
                });
    }

    /**
     * Fetches sign-in records and loops over them, but calls showSignedInIfToday only for the
     * entry at index 0. Errors are ignored, so the button keeps its current state.
     */
    void getIntegral(){
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<IntegralResult> resultObservable =
                waterCleanService.getIntegral(ParamsHelper.getIntegral(1));

        resultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<IntegralResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(IntegralResult integralResult) {
                        if (integralResult.errcode == 0) {


                            for (int i = 0; i < integralResult.data.size(); i++) {
                                String ctime = integralResult.data.get(i).ctime;
                                // ctime is seconds as text; the 1000L operand makes the product a
                                // long, so "1500000000" becomes 1500000000000 ms without int
                                // overflow. Non-numeric text makes parseInt throw
                                // NumberFormatException.
                                long time = Integer.parseInt(ctime)*1000L;
                                if (i==0){
                                    showSignedInIfToday(time);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Compares the day strings getDay builds for the last sign-in and for now. If they match, the
     * button shows the has_sign text in black at alpha 0x33, takes the pressed background and is
     * disabled. If they differ, the button is left untouched, so nothing here enables it again.
     */
    void showSignedInIfToday(long lastSignInTime){
        currentDate = System.currentTimeMillis();
        String preDay =UiThreadAndContext.getDay(lastSignInTime);
        String currentDay =UiThreadAndContext.getDay(currentDate);

        if (preDay.equals(currentDay)){
            tv_signin.setText(R.string.has_sign);
            tv_signin.setTextColor(0x33000000);
            tv_signin.setBackgroundResource(R.mipmap.button_signin_pre1);
            tv_signin.setEnabled(false);
        }
    }

    /**
     * Posts a sign-in: errcode 0 calls signInsuccess, any other code is passed to signInError, and
     * a transport failure shows the net_error toast.
     */
    void netWorkSignIn(){
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> resultObservable =
                waterCleanService.signin(ParamsHelper.signin());

        resultObservable.observeOn(AndroidSchedulers.mainThread())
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
                        if (baseResult.errcode == 0) {
                            signInsuccess(baseResult.errmsg);
                        } else {

                            signInError(baseResult.errcode);
                        }
                    }
                });
   }

    /**
     * Refetching the records lets showSignedInIfToday see today's entry and disable the button;
     * errmsg is not read.
     */
    void signInsuccess(String errmsg){
        getIntegral();
    }

    void signInError(int errcode){
    }

    /**
     * Shows a success toast for every grant, but only the camera request code launches
     * DeviceScanActivity, whose result returns with REQUEST_CODE.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        MyToast.showToas("请求权限成功");

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            Intent captureIntent = new Intent(this, DeviceScanActivity.class);
            startActivityForResult(captureIntent, REQUEST_CODE);
        }
    }

    /**
     * Denials that carry any other request code show nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            MyToast.showToas("请求相机权限失败");
        }
    }
}
