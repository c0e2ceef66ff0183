/*
 * Drives the control screen for the currently selected water purifier: it mirrors the device's
 * power, status, TDS and wash state in views and sends power, wash and query commands back to it.
 * onCreate registers the activity with DeviceInfoManager and DeviceManager, and onDestroy
 * unregisters it. Device frames arrive in onMessage and are applied on the UI thread. The tags on
 * the power, wash, making and full views hold the state that later clicks read back, with "1" for
 * on and "0" for off. onResume separately loads the user's balance and filter data from the
 * server, and the share button captures the window to a JPEG before opening the share dialog.
 */
package com.bradavan.jingshuiqipz.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bradavan.dialogutils.view.ConfirmDialog;
import com.bradavan.dialogutils.MumProgressDialog;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.device.DeviceInfoManager;
import com.bradavan.jingshuiqipz.result.DeviceFilterResult;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;
import com.bradavan.jingshuiqipz.result.UserBalanceResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.RollerSkatesService;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.BinaryUtils;
import com.bradavan.jingshuiqipz.utils.FilterUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_water_purifier)
public class WaterPurifierActivity extends BaseActivity implements View.OnClickListener
        , DeviceInfoManager.OnMessageListener, EasyPermissions.PermissionCallbacks
        , DTIDeviceStateCallback {

    /**
     * Overlay whose background switchChanged swaps between the open and closed purifier artwork.
     */
    @ViewById(R.id.cover)
    View cover;

    /**
     * Balance warning line that updateBalance shows or hides; tapping it opens the recharge
     * screen.
     */
    @ViewById(R.id.tv_tip)
    TextView tipTv;

    @ViewById(R.id.iv_share)
    ImageView ivShare;

    @ViewById(R.id.toolbar)
    Toolbar titleBarTb;
    @ViewById(R.id.iv_set)
    ImageView ivSet;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_before_value)
    TextView beforeValueTv;
    @ViewById(R.id.tv_after_value)
    TextView afterValueTv;


    @ViewById(R.id.img_purifier_bg)
    ImageView imgPurifierBg;

    @ViewById(R.id.tv_making)
    TextView makingTv;
    @ViewById(R.id.tv_eco)
    TextView ecoTv;
    @ViewById(R.id.tv_lack)
    TextView lackTv;
    @ViewById(R.id.tv_leak)
    TextView leakTv;
    @ViewById(R.id.tv_fix)
    TextView fixTv;
    @ViewById(R.id.tv_wash)
    TextView washTv;

    @ViewById(R.id.tv_balance)
    TextView tvBalance;
    @ViewById(R.id.tv_filter_flag)
    TextView tvFilterFlag;

    /**
     * Its tag ("1" while washing, "0" otherwise) is read by wash() and sendCommandWash() to decide
     * whether a wash should start or stop.
     */
    @ViewById(R.id.tv_bottom_wash)
    TextView washBottomTv;

    @ViewById(R.id.tv_bottom_filter)
    TextView filterBottomTv;

    /**
     * Its tag is the activity's record of the main power state; isDeviceClose() reads it, and a
     * null tag counts as open.
     */
    @ViewById(R.id.tv_bottom_power)
    TextView powerBottomTv;

    @ViewById(R.id.ll_device_close)
    LinearLayout llDeviceClose;

    /**
     * Lock overlay, made visible when the remaining balance drops to zero or below.
     */
    @ViewById(R.id.ll_device_lock)
    LinearLayout llDeviceLock;

    /**
     * Posts the delayed dismissal of the wash progress dialog; onDestroy clears its pending
     * callbacks.
     */
    private Handler handler = new Handler();
    private MumProgressDialog mumProgressDialog;

    /**
     * Rotation played on imgPurifierBg while the power is on; it is loaded in setcontent and must
     * exist before any state frame is applied.
     */
    private Animation operatingAnim;


    /**
     * Request code that onPermissionsGranted and onPermissionsDenied check to recognise the
     * storage request made before sharing.
     */
    private int FILE_PERMISSION_REQUEST = 1001;
    private final static String TAG = "WaterPurifierActivity";

    private final static String C1 = "c1";
    private final static String C2 = "c2";
    private final static String PP1 = "pp1";
    private final static String PP2 = "pp2";
    private final static String RO = "ro";

    /**
     * Passed to App.postUserBalance in onResume; it forwards the server's balance straight to
     * updateBalance.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {
        @Override
        public void onUserBalance(UserBalanceResult balance) {
            updateBalance(balance);
        }
    };
    /**
     * Filled by updateFilterData and passed as a Serializable extra to the filter page; it stays
     * null until a filter query succeeds.
     */
    private FilterDetailBean detailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        //注册监听器
        DeviceInfoManager.getInstance().addMessageListener(this);
        DeviceManager.registerDeviceStateCallback(this);
        // 预先请求租赁规则列表
        App.getInstance().postLeaseList(new App.LeaseListObServer() {
            @Override
            public void onLeaseList(LeaseRulesResult rulesResult) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取余额
        if (!App.getInstance().hasGetedBalance()) {
            App.getInstance().postUserBalance(userBalanceObserver);
        }
        // Filter data is fetched on every resume, so the warning flag reflects the latest server
        // time.
        getDeviceFilter();
    }

    /**
     * 查询滤芯信息
     */
    private void getDeviceFilter() {
        Device device = App.getInstance().getCurrentDevice();
        // Assumes a current device is set; its deviceId is the only parameter of the filter query.
        Observable<DeviceFilterResult> observable = ServiceGenerator.createService(RollerSkatesService.class).getDeviceFilter(ParamsHelper.buildGetFilterParams(device.deviceId));
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so the three handlers may touch views directly.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::getDeviceFilterSucc, this::getDeviceFilterFail, this::getDeviceFilterComplete);
    }

    final void getDeviceFilterSucc(DeviceFilterResult deviceFilterResult) {
        // errcode 0 means success; any other code shows the server's errmsg and leaves detailBean
        // unchanged.
        if (deviceFilterResult.errcode == 0) {
            updateFilterData(deviceFilterResult);
        } else {
            MyToast.showToas(deviceFilterResult.errmsg);
        }
    }

    /**
     * 根据服务端的时间来判断滤芯状态  并绑定参数
     *
     * @param filterResult 滤芯数据
     */
    private void updateFilterData(DeviceFilterResult filterResult) {
        detailBean = new FilterDetailBean();
        // FilterUtils fills the fresh bean from the server times and returns whether any filter
        // needs attention, which drives the warning flag.
        boolean isWarn = FilterUtils.setFilterDetailByTime(detailBean, filterResult);
        changeWarnFlagDisplay(isWarn); // 滤芯提醒标记是否显示
    }

    final void getDeviceFilterFail(Throwable throwable) {
        // Failures are only logged; the screen keeps its previous filter data.
        Log.d(TAG, "getDeviceFilterFail: " + throwable.toString());
    }

    final void getDeviceFilterComplete() {
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first so no device frame can update views during teardown; the
        // handler is cleared so the delayed dialog cancel cannot run after destroy.
        DeviceInfoManager.getInstance().removeMessageListener(this);
        DeviceManager.unregisterDeviceStateCallback(this);
        closeProgressDialog();
        handler.removeCallbacksAndMessages(null);
        if (mumProgressDialog != null) mumProgressDialog.cancel();
        super.onDestroy();
        imgPurifierBg.clearAnimation();
    }

    @AfterViews
    void setcontent() {
        // Fully transparent toolbar so the purifier background shows behind the title.
        titleBarTb.setBackgroundColor(Color.parseColor("#00000000"));
        Device device = App.getInstance().getCurrentDevice();
        tv_title.setText(device.deviceName);
        ivBack.setOnClickListener(this);
        ivShare.setVisibility(View.VISIBLE);
        ivSet.setVisibility(View.VISIBLE);
        ivSet.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        filterBottomTv.setOnClickListener(this);
        washBottomTv.setOnClickListener(this);
        llDeviceLock.setOnClickListener(this);
        tipTv.setOnClickListener(this);

        //动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // A linear interpolator keeps the rotation speed constant instead of easing at the ends of
        // each turn.
        operatingAnim.setInterpolator(new LinearInterpolator());

        // Registered before setData, because setData may replay a frame that sets the power
        // button's tag and state.
        setListener();

        setData();
    }

    private void setData() {
        Device device = App.getInstance().getCurrentDevice();
        JSONObject data = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        // Resets the screen to the closed state first; the cached "180f" frame, when present, is
        // then replayed through onMessage as if it had just arrived, e.g. the bytes 01 01 show
        // power on with water being made.
        updateDeviceData(null);
        if (data != null && data.has("180f")) onMessage(device.mac, "180f", ByteUtils.hexToBytes(data.optString("180f")));

        // A query is sent only when nothing is cached for this MAC; cached data lacking "180f"
        // leaves the screen closed until a frame arrives.
        if (data == null) {
            sendQueryCmd();
        }

    }

    private void setListener() {
        powerBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag other than "0" means the purifier is on, so the user must confirm
                // switching it off; switching on is sent without asking.
                if (v.getTag() != null && !v.getTag().equals("0")) {
                    showSwitchCloseDialog();
                } else {
                    sendOnOffCmd(true);
                }
            }
        });
    }

    /**
     * Does nothing while tipTv is unbound; all parsing failures are caught below, so a bad balance
     * never crashes the screen.
     */
    private void updateBalance(UserBalanceResult balance) {
        if (tipTv != null) {
            try {
                // Type 1 counts days with a warning at 7 or fewer; any other type counts litres
                // with a warning at 20 or fewer. E.g. surplus "5" days shows purifier_tip with the
                // lock hidden, "0" shows the recharge text and the lock, and "10" hides the tip.
                if (balance.data.type == 1) {//按天
                    float surplus = Float.parseFloat(balance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + surplus);
                    if (surplus > 7) {
                        tipTv.setVisibility(View.GONE);
                        llDeviceLock.setVisibility(View.INVISIBLE);
                    } else {
                        tipTv.setVisibility(View.VISIBLE);
                        if (surplus <= 0) {
                            llDeviceLock.setVisibility(View.VISIBLE);
                            tipTv.setText(R.string.purifier_tip_recharge);
                        } else {
                            tipTv.setText(R.string.purifier_tip);
                            llDeviceLock.setVisibility(View.INVISIBLE);
                        }
                    }
                    tvBalance.setText("余量: " + balance.data.surplus + "天");
                } else {
                    float surplus = Float.parseFloat(balance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + surplus);
                    if (surplus > 20) {//20L
                        tipTv.setVisibility(View.GONE);
                        llDeviceLock.setVisibility(View.INVISIBLE);
                    } else {
                        tipTv.setVisibility(View.VISIBLE);
                        if (surplus <= 0) {
                            llDeviceLock.setVisibility(View.VISIBLE);
                            tipTv.setText(R.string.purifier_tip_recharge);
                        } else {
                            tipTv.setText(R.string.purifier_tip);
                            llDeviceLock.setVisibility(View.INVISIBLE);
                        }
                    }
                    tvBalance.setText("余量: " + balance.data.surplus + "L");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The four payload bytes hold two values: bytes 2–3 give the raw (before) value and bytes 0–1
     * the purified (after) value. Each pair is swapped and padded with two zero bytes before
     * BinaryUtils turns it into an int; a payload shorter than four bytes throws and is caught,
     * leaving the text unchanged.
     */
    private void updateDeviceTds(byte[] msgBody) {
        if (msgBody != null) {
            try {
                byte[] afterData;
                byte[] beforeData;
                int beforeTds;
                int afterTds;

                beforeData = new byte[]{msgBody[3], msgBody[2], 0, 0};
                afterData = new byte[]{msgBody[1], msgBody[0], 0, 0};
                beforeTds = BinaryUtils.byteArray2Int(beforeData);
                afterTds = BinaryUtils.byteArray2Int(afterData);

                afterValueTv.setText("" + afterTds);
                beforeValueTv.setText("" + beforeTds);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a null body is handled, and it forces the closed power state.
     */
    private void updateDeviceData(byte[] msgBody) {
        if (msgBody == null) {
            changeSwitchState(0);
        }
    }

    private void changeWarnFlagDisplay(boolean isDisplay) {
        tvFilterFlag.setVisibility(isDisplay ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Remaining share of max in percent, e.g. max 1000 and used 250 give 100 × 750 / 1000 = 75.0;
     * max ≤ 0 returns 0 instead of dividing by zero, and used above max gives a negative result.
     */
    private float calcPercent(int max, int used) {
        return max <= 0 ? 0 : 100.0f * (max - used) / (1.0f * max);
    }

    /**
     * Byte 0 equal to 1 marks an accepted wash command and byte 1 the new wash flag; any other
     * byte 0 leaves the screen unchanged. Entering a wash also clears the making and full
     * indicators, since the device reports one status at a time.
     */
    private void updateWashData(byte[] data) {
        if (data[0] == 1) {
            if (data[1] == 1) {//进入冲洗
                changeWashState(1);
                changeOverFlowState(0);
                changeMakingState(0);
                washBottomTv.setTag("1");
                washBottomTv.setText(R.string.washing);
            } else {
                changeWashState(0);
                washBottomTv.setTag("0");
                washBottomTv.setText(R.string.wash);
            }
        }
    }

    /**
     * 改变主开关状态
     * switchState: 0：关闭;1:开启
     */
    private void changeSwitchState(int switchState) {
        // The tag is written before switchChanged and the other status setters run, because they
        // call isDeviceClose(), which reads it. Any value other than 1 is treated as off.
        if (switchState == 1) {
            powerBottomTv.setTag("1");
            powerBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power, 0, 0);
            switchChanged(true);
            //设置图片旋转
            imgPurifierBg.startAnimation(operatingAnim);
        } else {
            powerBottomTv.setTag("0");
            powerBottomTv.setTextColor(getColorResour(R.color.close_power_text_color));
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_close, 0, 0);
            switchChanged(false);
            imgPurifierBg.clearAnimation();
        }

    }

    /**
     * 设置是否被锁
     */
    private void changeDeviceLockState(int device_lock) {
        // 1 shows the lock overlay and anything else removes it from layout (GONE, unlike
        // updateBalance's INVISIBLE).
        if (device_lock == 1) {
            llDeviceLock.setVisibility(View.VISIBLE);
        } else {
            llDeviceLock.setVisibility(View.GONE);
        }
    }

    /**
     * 改变制水状态
     * switchState: 0：关闭;1:开启
     */
    private void changeMakingState(int switchState) {
        // Status indicators light only while the power is on; with the power off each one falls
        // back to its idle colour and icon.
        if (switchState == 1 && !isDeviceClose()) {
            // wash() reads this tag to allow washing while water is being made.
            makingTv.setTag("1");
            makingTv.setTextColor(Color.parseColor("#ffff00"));
            makingTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_making_sel, 0, 0, 0);
        } else {
            makingTv.setTag("0");
            makingTv.setTextColor(Color.parseColor("#d4ebfe"));
            makingTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_making, 0, 0, 0);
        }
    }

    /**
     * 改变节能状态
     * switchState: 0：关闭;1:开启
     */
    private void changeJienengState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
            ecoTv.setTextColor(Color.parseColor("#ffff00"));
            ecoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_eco_sel, 0, 0, 0);
        } else {
            ecoTv.setTextColor(Color.parseColor("#d4ebfe"));
            ecoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_eco, 0, 0, 0);
        }
    }

    /**
     * 改变缺水状态
     * switchState: 0：关闭;1:开启
     */
    private void changeWaterLackState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
            lackTv.setTextColor(Color.parseColor("#ffff00"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage_sel, 0, 0, 0);
        } else {
            lackTv.setTextColor(Color.parseColor("#d4ebfe"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage, 0, 0, 0);
        }
    }

    /**
     * 改变水饱和状态
     * switchState: 0：关闭;1:开启
     */
    private void changeOverFlowState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
            // wash() reads this tag to allow washing while the tank is full.
            leakTv.setTag("1");
            leakTv.setTextColor(Color.parseColor("#ffff00"));
            leakTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_full_sel, 0, 0, 0);
        } else {
            leakTv.setTag("0");
            leakTv.setTextColor(Color.parseColor("#d4ebfe"));
            leakTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_full, 0, 0, 0);
        }
    }

    /**
     * 改变冲洗状态
     * switchState: 0：关闭;1:开启
     */
    private void changeWashState(int switchState) {
        // Besides the status indicator, this drives the bottom wash button's tag, label, icon and
        // colour, so the next tap on it stops or starts a wash to match.
        if (switchState == 1 && !isDeviceClose()) {
            washTv.setTextColor(Color.parseColor("#ffff00"));
            washTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_wash_sel, 0, 0, 0);
            washBottomTv.setTag("1");
            washBottomTv.setText(R.string.washing);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_pre_run, 0, 0);
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color_wash_run));
        } else {
            washTv.setTextColor(Color.parseColor("#d4ebfe"));
            washTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_wash, 0, 0, 0);
            washBottomTv.setTag("0");
            washBottomTv.setText(R.string.wash);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_wash, 0, 0);
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color));
        }
    }

    /**
     * 改变维护状态
     * switchState: 0：关闭;1:开启
     */
    private void changeRepairState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
            fixTv.setTextColor(Color.parseColor("#ffff00"));
            fixTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_fix_sel, 0, 0, 0);
        } else {
            fixTv.setTextColor(Color.parseColor("#d4ebfe"));
            fixTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_fix, 0, 0, 0);
        }
    }

    /**
     * Restyles the bottom buttons, background and closed overlay for the power state; the status
     * indicators are handled by the change*State setters.
     */
    public void switchChanged(boolean open) {
        if (open) {
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            filterBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            powerBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            cover.setBackgroundResource(R.drawable.icon_bg_water_purifier);
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_on, 0, 0);
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power, 0, 0);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_wash, 0, 0);
            filterBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_filter, 0, 0);
            llDeviceClose.setVisibility(View.GONE);
        } else {
            washBottomTv.setTextColor(getColorResour(R.color.close_text_color));
            filterBottomTv.setTextColor(getColorResour(R.color.close_text_color));
            powerBottomTv.setTextColor(getColorResour(R.color.close_power_text_color));
            cover.setBackgroundResource(R.mipmap.icon_bg_water_purifier_close);
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_close, 0, 0);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_pre_close, 0, 0);
            filterBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_filter_close, 0, 0);
            llDeviceClose.setVisibility(View.VISIBLE);
        }
    }

    private int getColorResour(int resId) {
        return this.getResources().getColor(resId);
    }

    @Override
    public void onClick(View v) {
        // The power button is not handled here; setListener gives it its own listener. Clicks on
        // llDeviceLock reach the default branch.
        switch (v.getId()) {
            case R.id.iv_nav_left://返回
                finish();
                break;

            case R.id.iv_set://设置
                MoreActivity_.intent(this).start();
                break;

            case R.id.iv_share://分享
                checkedPermission();
                break;

            case R.id.tv_bottom_wash://冲洗
                wash();
                break;
            case R.id.tv_bottom_filter://滤芯
                // The filter page opens only while powered on; detailBean is null if no filter
                // query has succeeded yet.
                if (!isDeviceClose()) {
                    Intent intent = new Intent(this,FilterElementActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Constants.FILTER_BEAN,detailBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;


            case R.id.tv_tip:
                RechargeActivity_.intent(this).start();
                break;

            default:
                break;
        }
    }

    /**
     * open is true when the wash tag is null or "1", i.e. a wash is shown as running, and the tap
     * sends the command directly. Otherwise a forced wash is offered only while making water or
     * full. E.g. wash "0", making "1" shows the confirm dialog; wash "0" with neither status shows
     * the explanation. Nothing happens while powered off.
     */
    private void wash() {
        if (!isDeviceClose()) {
            boolean isMaking = makingTv.getTag() != null && makingTv.getTag().equals("1") ? true : false;
            boolean isOverflow = leakTv.getTag() != null && leakTv.getTag().equals("1") ? true : false;
            boolean open = washBottomTv.getTag() != null && !washBottomTv.getTag().equals("1") ? false : true;
            if (isMaking || isOverflow || open) {
                if (open) {
                    sendCommandWash();
                } else {
                    showWashDialog();
                }
            } else {
                new ConfirmDialog(this)
                        .setContent("设备只有处于制水或水满状态才能进行冲洗")
                        .hideCancleButton()
                        .show();
            }
        }
    }

    /**
     * Sharing needs both storage permissions; if they are missing, the answer comes back through
     * onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
     */
    private void checkedPermission() {
        String[] permiss = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permiss)) {
            showShare();
        } else {
            EasyPermissions.requestPermissions(this, "文件读取", FILE_PERMISSION_REQUEST, permiss);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 分享
     */
    private void showShare() {
        // The screenshot is written to storage first so the share dialog can take a file path; the
        // path is null if writing threw an IOException.
        String imagePath = saveCroppedImage(getScreenshot());
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(imagePath);
        oks.show(this);
    }

    /**
     * The target name comes from "temp.jpg": base "temp" plus "_cropped" plus ".jpg" gives
     * <external root>/myFolder/temp_cropped.jpg. Each share rewrites that same file as a JPEG at
     * quality 50. Returns null on an IOException.
     */
    private String saveCroppedImage(Bitmap bmp) {
        String croppedPath = null;
        String root = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(root + "/myFolder");
        if (!folder.exists()) {
            folder.mkdir();
        }
        File tempFile = new File(root + "/temp.jpg".trim());
        String fileName = tempFile.getName();
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        String extension = fileName.substring(fileName.lastIndexOf("."));

        String newFilePath = root + "/myFolder/" + baseName + "_cropped" + extension;
        File croppedFile = new File(newFilePath);
        try {
            // createNewFile returns false when the file already exists; the FileOutputStream then
            // truncates and overwrites it.
            croppedFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(croppedFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();//缓存数据写入到磁盘
            fos.close();
            croppedPath = croppedFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return croppedPath;
    }

    /**
     * 获取当前屏幕的截图
     */
    Bitmap getScreenshot() {
        int width = getWindow().getDecorView().getRootView().getWidth();
        int height = getWindow().getDecorView().getRootView().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        View view = getWindow().getDecorView().getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // 获取屏幕
        bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * A missing current device shows the network error toast instead of sending; success is
     * ignored and any failure shows a toast.
     */
    private void sendCommand(String msgType, String msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        Log.e(TAG, "msgType---==" + msgType + "  msgBody===" + msgBody + " deviceMac===" + (device != null ? device.mac : null));
        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
        } else {
            //发送命令
            DeviceManager.sendMessage(device.mac, msgType, msgBody, new DTIOperateCallback() {
                @Override
                public void onSuccess(Object result, int code) {
                    //操作成功
                }

                @Override
                public void onFail(Object error, int errorCode, String errorMsg) {
                    MyToast.showToas("操作失败");
                }
            });
        }
    }

    /**
     * A device with no recorded state counts as offline. This requires a current device, since its
     * MAC is read without a null check.
     */
    private boolean isDeviceOffline() {
        Device device = App.getInstance().getCurrentDevice();
        //检查设备是否在线
        DTDeviceState devicesState = DeviceManager.getDevicesState(device.mac);
        return devicesState == null || !devicesState.isOnline();
    }

    /**
     * The progress dialog closes at once when offline; otherwise it stays until onMessage receives
     * any frame for this device. "100f" and "100a" are sent one second apart, each with body "00".
     */
    private void sendQueryCmd() {
        showProgressDialog("同步数据中...", true, false);
        if (isDeviceOffline()) {
            closeProgressDialog();
        } else {
            sendCommand("100f", "00");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand("100a", "00");
                }
            }, 1000L);
        }
    }

    /**
     * Sends "1080" with "01" for on or "00" for off; the screen is not changed here but by the
     * "1880" reply handled in onMessage.
     */
    private void sendOnOffCmd(boolean on) {
        if (isDeviceOffline()) {
            MyToast.showToas("设备不在线");
        } else {
            String msgBody = "00";
            if (on) msgBody = "01";
            Device device = App.getInstance().getCurrentDevice();
            DeviceManager.sendMessage(device.mac, "1080", msgBody, new DTIOperateCallback() {
                @Override
                public void onSuccess(Object result, int code) {
                    //操作成功
                }

                @Override
                public void onFail(Object error, int errorCode, String errorMsg) {
                    MyToast.showToas("操作失败");
                }
            });
        }
    }

    /**
     * On confirmation the wash command is sent and a non-cancelable progress dialog is shown for 5
     * seconds, then dismissed through the handler field, whose callbacks onDestroy removes.
     */
    private void showWashDialog() {
        new ConfirmDialog(this)
                .setContent("是否开始强制冲洗")
                .setResultListener(new ConfirmDialog.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        sendCommandWash();
                        mumProgressDialog = new MumProgressDialog(WaterPurifierActivity.this, false, false);
                        mumProgressDialog.setProgressText(R.string.washing);
                        mumProgressDialog.show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mumProgressDialog.cancel();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Confirmed close sends the off command; cancelling does nothing.
     */
    private void showSwitchCloseDialog() {
        new ConfirmDialog(this)
                .setContent("是否关闭净水器")
                .setResultListener(new ConfirmDialog.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        sendOnOffCmd(false);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Toggles relative to the displayed state: a null or "1" wash tag sends "00" to stop the wash,
     * and "0" sends "01" to start one, both as message type "1081".
     */
    private void sendCommandWash() {
        int washOn = washBottomTv.getTag() == null || washBottomTv.getTag().equals("1") ? 1 : 0;
        String msgBody = "00";
        if (washOn == 0) {
            msgBody = "01";
        }
        Device device = App.getInstance().getCurrentDevice();
        //发送命令
        DeviceManager.sendMessage(device.mac, "1081", msgBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object result, int code) {
                //操作成功
            }

            @Override
            public void onFail(Object error, int errorCode, String errorMsg) {
                MyToast.showToas("操作失败");
            }
        });
    }

    /**
     * Only a non-null tag other than "1" counts as closed; a null tag is treated as open.
     */
    private boolean isDeviceClose() {
        boolean switchOpen = powerBottomTv.getTag() == null || powerBottomTv.getTag().equals("1") ? true : false;
        return switchOpen ? false : true;
    }

    @Override
    public void onMessage(String mac, final String msgType, final byte[] msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        if (device != null && device.mac.equals(mac)) {
            Log.d(TAG, "onMessageReceive:----- " + msgType + "-----" + BinaryUtils.bytesToHexString(msgBody) + "-------" + mac);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                    // Byte 0 is the power flag and byte 1 a single status code, so exactly one of
                    // the five indicators lights. E.g. {1, 2} switches power on and lights only
                    // the full indicator. Power is applied first so the indicator setters see the
                    // new state.
                    if (msgType.equals("180f")) {//数据
                        changeSwitchState(msgBody[0]);//主开关标识（0：关，1：开）
                        changeWaterLackState(msgBody[1] == 0 ? 1 : 0);//缺水:0  制水中:1  水满:2  冲洗中:3  故障:4
                        changeMakingState(msgBody[1] == 1 ? 1 : 0);
                        changeOverFlowState(msgBody[1] == 2 ? 1 : 0);
                        changeWashState(msgBody[1] == 3 ? 1 : 0);
                        changeRepairState(msgBody[1] == 4 ? 1 : 0);
                    } else if (msgType.equals("180a")) {
                        updateDeviceTds(msgBody);
                    } else if (msgType.equals("1880")) {//设置主开关标识
                        // Byte 0 equal to 1 marks success and byte 1 carries the new power flag;
                        // values other than 0 or 1 are ignored.
                        if (msgBody[0] == 1) {//结果
                            int switchTag = msgBody[1];//是否开启
                            if (switchTag == 0 || switchTag == 1) {
                                changeSwitchState(switchTag);
                            }
                        }

                    } else if (msgType.equals("1881")) {//设置进入冲洗模式
                        updateWashData(msgBody);
                    }
                }
            });
        }
    }

    /**
     * Parses the payload's hex text as a base-16 integer of days; a null body shows 0, and hex
     * text longer than an int allows throws NumberFormatException.
     */
    private void updateDeviceDays(byte[] msgBody) {
        if (msgBody == null) {
            tvBalance.setText("余量：0天");
        } else {
            int flow = Integer.valueOf(BinaryUtils.bytesToHexString(msgBody), 16);//时间卡剩余时间（天）
            tvBalance.setText("余量：" + flow + "天");
        }

    }

    /**
     * Same parsing as updateDeviceDays but shown in litres; a null body shows 0L.
     */
    private void updateDeviceFlow(byte[] msgBody) {
        if (msgBody == null) {
            tvBalance.setText("余量：0L");
        } else {
            int flow = Integer.valueOf(BinaryUtils.bytesToHexString(msgBody), 16);//流量卡剩余流量（L）
            tvBalance.setText("余量：" + flow + "L");
        }
    }

    /**
     * Only notices for the current device count, and DeviceManager's own state must agree that it
     * is online before a fresh query is sent.
     */
    @Override
    public void onDeviceOnlineNotice(final DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState != null && dtDeviceState.isOnline()) {
                sendQueryCmd();
            }
        }
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState == null || !dtDeviceState.isOnline()) {
                MyToast.showToas("设备离线");
                changeSwitchState(0);
            }
        }
    }

    /**
     * Storage access was just granted, so the share that was waiting on it continues.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == FILE_PERMISSION_REQUEST) {
            showShare();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == FILE_PERMISSION_REQUEST) {
            MyToast.showToas("请先获取文件读取权限");
        }
    }

    /**
     * Wraps the activity as an RxJava Action1 that casts each emitted item to DeviceFilterResult
     * and hands it to getDeviceFilterSucc; it keeps a strong reference to the activity.
     */
    private static final class FilterSuccessAction implements Action1 {
        private final WaterPurifierActivity waterPurifierActivity;

        private FilterSuccessAction(WaterPurifierActivity waterPurifierActivity) {
            this.waterPurifierActivity = waterPurifierActivity;
        }

        public static Action1 create(WaterPurifierActivity waterPurifierActivity) {
            return new FilterSuccessAction(waterPurifierActivity);
        }

        @Override
        public void call(Object obj) {
            this.waterPurifierActivity.getDeviceFilterSucc((DeviceFilterResult) obj);
        }
    }

    /**
     * Action1 form of the error handler, casting the emitted object to Throwable for
     * getDeviceFilterFail.
     */
    private static final class FilterFailAction implements Action1 {
        private final WaterPurifierActivity waterPurifierActivity;

        private FilterFailAction(WaterPurifierActivity waterPurifierActivity) {
            this.waterPurifierActivity = waterPurifierActivity;
        }

        public static Action1 create(WaterPurifierActivity waterPurifierActivity) {
            return new FilterFailAction(waterPurifierActivity);
        }

        @Override
        public void call(Object obj) {
            this.waterPurifierActivity.getDeviceFilterFail((Throwable) obj);
        }
    }

    /**
     * Action0 form of the completion handler, forwarding to getDeviceFilterComplete.
     */
    private static final class FilterCompleteAction implements Action0 {
        private final WaterPurifierActivity waterPurifierActivity;

        private FilterCompleteAction(WaterPurifierActivity waterPurifierActivity) {
            this.waterPurifierActivity = waterPurifierActivity;
        }

        public static Action0 create(WaterPurifierActivity waterPurifierActivity) {
            return new FilterCompleteAction(waterPurifierActivity);
        }

        @Override
        public void call() {
            this.waterPurifierActivity.getDeviceFilterComplete();
        }
    }
}
