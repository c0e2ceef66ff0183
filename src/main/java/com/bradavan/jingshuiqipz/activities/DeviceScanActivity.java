/*
 * Scans a QR code with the camera and binds the device it names to the signed-in account through
 * DeviceManager. The preview opens in onStart and recognition starts in onResume. Each decoded
 * string goes to onScanQRCodeSuccess, which passes it to bindScannedDevice as deviceImei. While
 * the bind request runs, a modal dialog is shown, and MyThread animates its dot text by writing
 * diandiandian and posting message 1 to handler, which sets that text on tvConnect on the main
 * thread. On success a new Device is saved locally and DeviceInfoActivity opens; on failure the
 * user either goes back to login or may scan again.
 */
package com.bradavan.jingshuiqipz.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Activitystack;
import com.bradavan.jingshuiqipz.utils.SystemUtils;

/**
 * 设备扫描二维码界面
 */

public class DeviceScanActivity extends BaseActivity implements QRCodeView.Delegate {


    private static final String TAG = "DeviceScanActivity";

    ZXingView zXingView;
    ImageView ivLeft;
    private TextView tvConnect;
    TextView tvTitle;
    private String password;
    private Dialog dialog;
    private MyThread thread;
    private String diandiandian;
    /**
     * Created on the main thread with no Looper argument, so messages posted from MyThread run
     * here on the UI thread; what 1 copies the latest dot string into the dialog text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tvConnect.setText(diandiandian);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        zXingView = ((ZXingView) findViewById(R.id.zxingview));
        ivLeft = (ImageView) findViewById(R.id.iv_nav_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft.setOnClickListener(this);

        init();
    }

    private void init() {
        zXingView.setDelegate(this);
        tvTitle.setText("添加设备");

    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        zXingView.showScanRect(); // 显示扫描框
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recognition restarts on every resume; the camera itself was opened earlier in onStart.
        zXingView.startSpot();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        zXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Buzzes for 200 ms to tell the user a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (dialog != null && dialog.isShowing()) return; // still binding the last scan
        zXingView.startSpot(); // 开始识别
        vibrate();
        // The raw decoded text is used as the device identifier; nothing here checks its format.
        bindScannedDevice(result);
    }


    private void bindScannedDevice(String deviceImei) {
        // Every scan binds with the fixed type id from Constants and the name from string
        // resources, so all bound devices get the same name.
        final int deviceType = Constants.DEVICE_TYPE_ID;
        final String deviceName = getResources().getString(R.string.device_name);
        // Without a network only a toast appears and no dialog opens, so the guard in
        // onScanQRCodeSuccess lets the next scan through.
        if (!SystemUtils.isNetworkConnected()) {
            MyToast.showToas("当前无可用网络，请检查手机网络！");
            return;
        } else {
            // The dialog is shown before the request so that its isShowing state blocks further
            // scans until closeDialog runs in one of the callbacks.
            showDialog();
            DeviceManager.bindGprsDevBySearch(deviceImei, deviceType, deviceName, new DTIDeviceConnectCallback() {
                @Override
                public void onSuccess(DTConnectedDevice dtConnectedDevice) {
                    closeDialog();
                    connectSuccess(dtConnectedDevice, deviceName);

                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    // 当errcode 400006 时直接跳转到登录界面
                    if (errcode == 400006) {
                        // Error 400006 ends the session locally: login opens, this screen and
                        // every other stacked activity except login finish, the current user's
                        // type is set to 2 and saved, and the current device is cleared.
                        closeDialog();
                        startActivity(new Intent(DeviceScanActivity.this, LoginActivity_.class));
                        DeviceScanActivity.this.finish();
                        Activitystack.finishOther(LoginActivity_.class.getSimpleName());
                        User user = App.getInstance().getCurrentUser();
                        user.type = 2;
                        user.save();
                        App.getInstance().setCurrentDevice(null);
                    } else {
                        // Any other error shows the server's message and restarts recognition so
                        // the user can scan again.
                        closeDialog();
                        MyToast.showToas(errmsg);
                        zXingView.startSpot(); // 绑定失败后可再扫
                    }

                }
            });
        }
    }


    /**
     * 连接设备成功
     * <p>
     * 保存设备 dataId deviceId mac，并进入设备信息界面
     */
    private void connectSuccess(DTConnectedDevice connectedDevice, String deviceName) {
        User user = App.getInstance().getCurrentUser();
        // The lookup uses the current user's uid together with the MAC returned by the bind.
        Device device = Device.getDeviceByMac(user.uid, connectedDevice.getMac());
        //如果device不存在，添加新设备，否则提示已存在
        if (device != null) {
            MyToast.showToas("设备已存在！");
        } else {
            Device newDevice = new Device();
            newDevice.deviceName = deviceName;
            // The new object is registered with App and made current before its ids are filled in
            // and before save() runs.
            App.getInstance().addDeviceList(newDevice);
            App.getInstance().setCurrentDevice(newDevice);
            newDevice.dataId = connectedDevice.getDataId();
            newDevice.uid = user.uid;
            newDevice.mac = connectedDevice.getMac();
            newDevice.deviceId = connectedDevice.getDeviceId();
            newDevice.save();
            // The type extra tells DeviceInfoActivity that it is opening for a newly added device.
            DeviceInfoActivity_.intent(DeviceScanActivity.this).extra("type", DeviceInfoActivity.TYPE_ADD_DEVICE).start();
        }

        // Whether the device was new or already known, this screen closes and Activitystack is
        // asked to finish the others, keeping MainActivity.
        finish();
        Activitystack.finishOther(MainActivity_.class.getSimpleName());


    }


    /**
     * Called from both bind callbacks; stopping the thread and dropping the reference lets the
     * next showDialog create a fresh MyThread, because a Java Thread cannot be started twice.
     */
    private void closeDialog() {
        dialog.cancel();
        if (thread != null)
            thread.stopThread();
        thread = null;
    }

    public void showDialog() {
        // A new dialog and a new tvConnect are built for each bind, so the handler writes into the
        // dialog that is currently shown.
        View view = View.inflate(this, R.layout.dialog_bg_textview, null);
        tvConnect = view.findViewById(R.id.tv_connect);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
        // The dialog ignores back presses and outside touches, so only closeDialog from a bind
        // callback can dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setTvConnectText();
    }


    public void setTvConnectText() {

        // An existing thread object is reused if one is present; closeDialog nulls it after every
        // bind, so a new one is normally made here.
        if (thread == null)
            thread = new MyThread();

        thread.start();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onScanQRCodeOpenCameraError() {
        // Camera failures are only logged; the user sees no message.
        Log.e(TAG, "打开相机出错");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyThread extends Thread {
        /**
         * Tick counter; any value above 1000 ends the loop, which stopThread relies on alongside
         * interrupt().
         */
        private int count = 0;

        public void stopThread() {
            // 1001 is past the loop bound, and interrupt() sets the flag the loop also checks.
            // SystemClock.sleep does not throw on interrupt, so the loop ends after at most the
            // current 500 ms pause.
            this.count = 1001;
            interrupt();
        }

        @Override
        public void run() {
            try {
                diandiandian = "";
                // Runs for at most 1001 ticks of 500 ms, about 500 seconds, unless stopped. Text
                // cycles by count % 3: 0 gives "...", 1 gives ".", 2 gives "..", so counts 0, 1,
                // 2, 3 show "...", ".", "..", "...".
                while (count <= 1000 && !isInterrupted()) {
                    if (count % 3 == 0) {
                        diandiandian = "...";
                    } else if (count % 3 == 2) {
                        diandiandian = "..";
                    } else if (count % 3 == 1) {
                        diandiandian = ".";
                    }
                    // The string is read later on the main thread, so the text shown is whatever
                    // diandiandian holds when the message is handled.
                    handler.sendEmptyMessage(1);
                    SystemClock.sleep(500);
                    count = count + 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            System.out.println("Myrun quit");

        }

    }
}
