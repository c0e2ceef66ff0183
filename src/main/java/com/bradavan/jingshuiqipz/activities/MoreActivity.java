/*
 * Settings screen for the current device. Once the views are bound, it registers click handlers
 * and runs a silent firmware check that shows or hides the upgrade flag. onResume asks App for the
 * user balance only if it has not been fetched yet, and the observer writes the remaining days or
 * litres. Recharge and firmware upgrade require the device to be online according to
 * DeviceManager. The firmware flow runs sendFirmwareCheck, then showFirmwareTipDialog, then
 * sendFirmwareUpgrade, each calling DeviceManager.gprsFirmwareUpgrade with a different type.
 * Sharing first asks the server for the device admin and opens the share screen only for that
 * user, with a spinning dialog shown during the request.
 */
package com.bradavan.jingshuiqipz.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.dialogutils.view.ConfirmDialog;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.AdminResult;
import com.bradavan.jingshuiqipz.result.UserBalanceResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_more)
public class MoreActivity extends BaseActivity implements View.OnClickListener {

  @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

  @ViewById(R.id.tv_title)
    TextView tvTitle;

  @ViewById(R.id.rl_recharge)
    RelativeLayout rlRecharge;

  @ViewById(R.id.rl_share)
    RelativeLayout rlShare;

  @ViewById(R.id.rl_update_addr)
    RelativeLayout rlUpdateAddr;

  @ViewById(R.id.rl_repair)
    RelativeLayout rlRepair;

  @ViewById(R.id.rl_upgrade)
    RelativeLayout rlUpgrade;

  @ViewById(R.id.tv_balance)
    TextView tvBalance;


  @ViewById(R.id.tv_upgrade_flag)
    TextView tvUpgradeFlag;

    /**
     * Holds the upgrade prompt while it is shown; OK and Cancel both clear it.
     */
    ConfirmDialog confirmDialogWithoutTitle;

    boolean isUpgrade = false;
    /**
     * Loading dialog created by showDialog and closed by dismissDialog; each shareIfAdmin call
     * replaces it with a new one.
     */
    private Dialog dialog;

    /**
     * App calls this back with the balance. Type 1 means the surplus counts days; any other type
     * means litres. For example, type 1 with surplus "30" shows "余量: 30天". The parse is used only
     * for logging, but a non-numeric surplus throws, is caught, and leaves the label unchanged.
     * The null check covers a callback that arrives before the views are bound.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {
        @Override
        public void onUserBalance(UserBalanceResult balance) {
            if (tvBalance != null) {
                try {
                    if (balance.data.type == 1) {
                        float days = Float.parseFloat(balance.data.surplus);
                        Log.d(TAG, "updateBalance: -------" + days);
                        tvBalance.setText("余量: " + balance.data.surplus + "天");
                    } else {
                        float litres = Float.parseFloat(balance.data.surplus);
                        Log.d(TAG, "updateBalance: -------" + litres);
                        tvBalance.setText("余量: " + balance.data.surplus + "L");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

  @AfterViews
  void setcontent() {
    tvTitle.setText(R.string.setting);
    rlRecharge.setOnClickListener(this);
    rlShare.setOnClickListener(this);
    rlUpdateAddr.setOnClickListener(this);
    rlUpgrade.setOnClickListener(this);
    ivBack.setOnClickListener(this);
    rlRepair.setOnClickListener(this);
    // Runs right after binding, so tvUpgradeFlag exists when the callback fires.
    sendInitFirmwareCheck();
  }

    /**
     * An unknown state (no entry for the mac) counts as offline, the same as a state that reports
     * not online.
     */
    private boolean isDeviceOffline() {
        Device device = App.getInstance().getCurrentDevice();

        DTDeviceState devicesState = DeviceManager.getDevicesState(device.mac);
        return devicesState == null || !devicesState.isOnline();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the request once App already holds a balance, so returning to this screen does not
        // fetch it again.
        if (!App.getInstance().hasGetedBalance()) {
            App.getInstance().postUserBalance(userBalanceObserver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_recharge:
                if (isDeviceOffline()) {
                    MyToast.showToas("设备不在线");
                } else {
                    RechargeActivity_.intent(this).start();
                }
                break;
            case R.id.rl_share:
                shareIfAdmin();
                break;
            case R.id.rl_update_addr:
                DeviceInfoActivity_.intent(this).start();
                break;
            case R.id.rl_repair:
                RepairsActivity_.intent(this).start();
                break;
            case R.id.rl_upgrade:
                if (isDeviceOffline()) {
                    MyToast.showToas("设备不在线");
                } else {
                    sendFirmwareCheck();
                }

                break;
            case R.id.iv_nav_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Silent check with no progress dialog or toast. A new version shows the flag, no new version
     * or a failure hides it, and any other result leaves the flag as it is.
     */
    public void sendInitFirmwareCheck() {
        Device device = App.getInstance().getCurrentDevice();

        DeviceManager.gprsFirmwareUpgrade(device.mac, DTFirmwareUpgradeResult.TYPE_CHECK_VERSION, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            @Override
            public void onSuccess(DTFirmwareUpgradeResult upgradeResult, int code) {
                Log.d(TAG, "onSuccess: -----" + upgradeResult.getResult());
                if (DTFirmwareUpgradeResult.RESULT_NO_NEW_VERSION == upgradeResult.getResult()) {
                    tvUpgradeFlag.setVisibility(View.INVISIBLE);
                } else if (DTFirmwareUpgradeResult.RESULT_HAS_NEW_VERSION == upgradeResult.getResult()) {
                    tvUpgradeFlag.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(Object error, int errorCode, String errorMsg) {
                tvUpgradeFlag.setVisibility(View.INVISIBLE);
            }

        });
    }


  public void sendFirmwareCheck() {
    // The progress dialog stays open until a result arrives. With a new version it is closed and
    // the confirmation prompt replaces it.
    showProgressDialog(R.string.checking_firmware_version, true, false);
    Device device = App.getInstance().getCurrentDevice();

    DeviceManager.gprsFirmwareUpgrade(device.mac, DTFirmwareUpgradeResult.TYPE_CHECK_VERSION, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
      @Override
      public void onSuccess(DTFirmwareUpgradeResult upgradeResult, int code) {
        closeProgressDialog();
        Log.d(TAG, "onSuccess: -----" + upgradeResult.getResult());
        // A result that is neither "no new version" nor "has new version" only closes the dialog
        // and shows no message.
        if (DTFirmwareUpgradeResult.RESULT_NO_NEW_VERSION == upgradeResult.getResult()) {
          MyToast.showToas("已是最新固件版本");
        } else if (DTFirmwareUpgradeResult.RESULT_HAS_NEW_VERSION == upgradeResult.getResult()) {
          closeProgressDialog();
          showFirmwareTipDialog();
        }
      }

            @Override
            public void onFail(Object error, int errorCode, String errorMsg) {
                MyToast.showToas("固件版本检查失败: " + error.toString());
                closeProgressDialog();
            }

        });
    }


  /**
   * OK opens a new progress dialog and starts the upgrade; Cancel only drops the reference.
   */
  private void showFirmwareTipDialog() {
    confirmDialogWithoutTitle = new ConfirmDialog(this)
        .setContent("检测到新版本，是否升级固件版本?")
        .setResultListener(new ConfirmDialog.OnResultListener() {
          @Override
          public void onOk(DialogInterface dialog) {
            showProgressDialog("正在下载固件...", true, false);
            confirmDialogWithoutTitle = null;
            sendFirmwareUpgrade();
          }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        confirmDialogWithoutTitle = null;
                    }
                });
        confirmDialogWithoutTitle.show();
    }


  public void sendFirmwareUpgrade() {

        Device device = App.getInstance().getCurrentDevice();

        // START and DOWNLOADING results only show a toast and keep the progress dialog open.
        // DOWNLOAD_OK or DOWNLOAD_FAILED closes it, and DOWNLOAD_OK also hides the new-version
        // flag. onFail closes it as well.
        DeviceManager.gprsFirmwareUpgrade(device.mac, DTFirmwareUpgradeResult.TYPE_UPGRADE, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            @Override
            public void onSuccess(DTFirmwareUpgradeResult upgradeResult, int code) {
                Log.d(TAG, "onSuccess: -----" + code + " result:" + upgradeResult.getResult());
                if (DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK == upgradeResult.getResult()) {
                    closeProgressDialog();
                    MyToast.showToas("固件升级成功");
                    tvUpgradeFlag.setVisibility(View.INVISIBLE);
                } else if (DTFirmwareUpgradeResult.RESULT_DOWNLOAD_FAILED == upgradeResult.getResult()) {
                    closeProgressDialog();
                    MyToast.showToas("固件升级失败");
                } else if (DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START == upgradeResult.getResult() || DTFirmwareUpgradeResult.RESULT_DOWNLOADING == upgradeResult.getResult()) {
                    MyToast.showToas("正在下载固件");
                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.d(TAG, "onFail() called with: o = [" + o + "], i = [" + i + "], s = [" + s + "]");
                closeProgressDialog();
                MyToast.showToas("固件升级失败");
            }

        });
    }
    /**
     * Shows the spinner, then asks the server for the admin uid of the current device. Every
     * outcome (network error, non-zero errcode with the server's errmsg, match or no match)
     * dismisses the spinner before showing anything else.
     */
    void shareIfAdmin() {
        showDialog();
        Device device = App.getInstance().getCurrentDevice();
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<AdminResult> admin = service.getAdmin(ParamsHelper.getAdmin(device.deviceId));
        admin.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<AdminResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                MyToast.showToas("网络错误");
            }

            @Override
            public void onNext(AdminResult adminResult) {
                if (adminResult.errcode == 0) {
                    User currentUser = App.getInstance().getCurrentUser();

                    // Only an exact uid match opens ShareDeviceActivity; any other user gets an
                    // alert that only closes itself.
                    if (currentUser.uid.equals(adminResult.admin_uid)) {
                        dismissDialog();
                        ShareDeviceActivity_.intent(MoreActivity.this).start();
                    } else {
                        dismissDialog();
                        new AlertDialog.Builder(MoreActivity.this)
                                .setTitle("提示")
                                .setMessage("您不是本设备管理员,无权进行此项操作")//在标题下面显示
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    dismissDialog();
                    MyToast.showToas(adminResult.errmsg);
                }

            }
        });
    }

    /**
     * The inflated view turns 0 to 360 degrees in 1000 ms at constant speed. No repeat count is
     * set, so it makes one turn. The dialog uses the CustomDialog style.
     */
    void showDialog() {
        //获取要展示的节点
        View view = View.inflate(this, R.layout.loading, null);
        //实例化旋转动画，属性值从0到360
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(view, "rotation", 0.0F, 360.0F)
                .setDuration(1000);
        //设置线性插值器
        anim.setInterpolator(new LinearInterpolator());

        anim.start();
        //创建自定义样式dialog
        dialog = new Dialog(this, R.style.CustomDialog);
        //得到加载view
        dialog.setContentView(view);

        dialog.show();

    }

    /**
     * Relies on showDialog having run first, as it does at the start of shareIfAdmin.
     */
    void dismissDialog() {
        dialog.dismiss();
    }


}
