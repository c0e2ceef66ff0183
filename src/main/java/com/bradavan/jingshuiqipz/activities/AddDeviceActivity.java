/*
 * Provisions a device onto the phone's current Wi-Fi network and binds it to the logged-in user.
 * The screen shows the connected SSID and prefills a password remembered for it. On connect, it
 * stores the password, shows a blocking progress dialog animated by a worker thread, and asks the
 * cloud SDK to push the network settings to the device. On success it saves a Device record, makes
 * it the app's current device, opens the device info screen and finishes. On failure it opens a
 * search dialog that binds a found device by MAC. The activity observes network changes between
 * onCreate and onDestroy so the SSID label stays current.
 */
package com.bradavan.jingshuiqipz.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.bradavan.jingshuiqipz.utils.WifiUtils;
import com.bradavan.jingshuiqipz.view.DeviceSearchListDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * 添加设备界面
 */
@EActivity(R.layout.activity_adddevice)
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener, NetworkStateObserver {
    @ViewById(R.id.iv_nav_left)//左边导航条的返回箭头
    ImageView toolbar_icon;//图片
    @ViewById(R.id.tv_title)
    TextView tv_title; //中间的文字
    @ViewById(R.id.rootview)
    View rootview;
    @ViewById(R.id.iv_wifi)
    ImageView ivWifi;
    @ViewById(R.id.tv_device)
    TextView tvDevice;
    @ViewById(R.id.et_password)
    EditText etPassword;
    @ViewById(R.id.iv_password_hint)
    ImageView ivPasswordHint;
    @ViewById(R.id.btn_connect_device)
    Button btnConnectDevice;
    @ViewById(R.id.connect_error)
    View viewConnectError;
    @ViewById(R.id.ll_not_connect)
    LinearLayout llNotConnect;
    @ViewById(R.id.btn_again_connect)
    Button btnAgainConncet;
    @Pref
    RollerSkatesPrefs_ prefs;
    /**
     * Shared by showDialog and closeDialog; closeDialog assumes showDialog has already run.
     */
    private Dialog dialog;
    private TextView tvConnect;
    /**
     * True means the password field is masked, which is the starting state.
     */
    private boolean passwordIsHint = true;
    private String ssid;
    private String password;
    /**
     * Animates the dots while the progress dialog is open; set to null when the dialog closes.
     */
    private MyThread thread;
    private static final int CONNECT_SUCCEED = 0;
    private static final int UPDATE_DOTS = 1;
    /**
     * Written by MyThread and read by the handler on the main thread.
     */
    private String diandiandian;//动态显示正在连接的提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DtCloudManager.addNetworkStateObserver(this);
    }

    @Override
    protected void onDestroy() {
        DtCloudManager.removeNetworkStateObserver(this);
        // Stops any matching still running, so it does not continue after the screen is gone.
        DeviceManager.stopDeviceMatchingNetwork();
        super.onDestroy();
    }

    /**
     * 加载布局
     */
    @AfterViews
    void setcontent() {
        tv_title.setText(R.string.add_divice);
        rootview.setOnClickListener(this);
        toolbar_icon.setOnClickListener(this);
        ivWifi.setOnClickListener(this);
        ivPasswordHint.setOnClickListener(this);
        btnConnectDevice.setOnClickListener(this);
        btnAgainConncet.setOnClickListener(this);
        initWifi();
    }

    /*
    初始化Wifi信息
     */
    private void initWifi() {
        String ssid = WifiUtils.getWifiSSID(this);
        Boolean isWifi = WifiUtils.isWifiConnected(this);
        // Both checks must pass; on a non-Wi-Fi connection the label is cleared, so connectDevice
        // will refuse with an SSID prompt.
        if (ssid != null && isWifi) {
            tvDevice.setText(ssid);
            showSavedPassword(ssid); //获取Wifi密码
        } else {
            tvDevice.setText(null);
        }
    }

    /*
    通过Wifi名称获取密码
     */
    private void showSavedPassword(String ssid) {
        // The preference holds one JSON object that maps each SSID to its password, for example
        // {"HomeNet":"pw123"}, as written by rememberPassword.
        String passwordsStr = prefs.wifiPassword().get();
        String password = null;
        try {
            JSONObject jsonObject = new JSONObject(passwordsStr);
            password = jsonObject.getString(ssid);
        } catch (Throwable e) {
        }
        etPassword.setText(password);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootview:
                closeKeyboard(view);
                break;
            case R.id.iv_password_hint:
                // Flips the masked flag; the branches below switch the transformation and the eye
                // icon to match.
                passwordIsHint = !passwordIsHint ? true : false;
                if (passwordIsHint) {
                    //隐藏密码
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                    ivPasswordHint.setImageResource(R.mipmap.icon_biyan);
                } else {
                    //显示密码
                    etPassword.setTransformationMethod(null);
                    ivPasswordHint.setImageResource(R.mipmap.icon_baojing);
                }
                break;
            case R.id.btn_connect_device:
                connectDevice();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_again_connect:
                // Retrying only restores the form; the user must press connect again.
                viewConnectError.setVisibility(View.GONE); //隐藏连接失败
                llNotConnect.setVisibility(View.VISIBLE);
                break;

        }
    }

    //关闭键盘
    void closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void readPassword() {
        password = etPassword.getText().toString().trim();
    }

    public void readSsid() {
        ssid = tvDevice.getText().toString().trim();
    }

    private void connectDevice() {
        readPassword();
        readSsid();
        // The SSID comes from the label filled by initWifi, so it is empty whenever the phone is
        // not on Wi-Fi.
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(this, getResources().getString(R.string.connection_wifi), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.input_wifi_password_please, Toast.LENGTH_SHORT).show();
        } else {
            // Saved before matching starts, so the password is remembered even if the connection
            // fails.
            rememberPassword(ssid, password); //记住密码
            showDialog();//展示连接状态框
            startDeviceMatchingNetwork();
        }
    }
     /*
     初始化设备
      */
    private void startDeviceMatchingNetwork(){
        final int   deviceType=Constants.DEVICE_TYPE_ID;
        final String    deviceName=getResources().getString(R.string.device_name);
        // Both callbacks switch to the UI thread before closing dialogs or starting activities.
        DeviceManager.startDeviceMatchingNetwork(AddDeviceActivity.this, DeviceManager.WIFI_HF, deviceType, deviceName, ssid, password, new DTIDeviceConnectCallback() {
            @Override
            public void onSuccess(final DTConnectedDevice connectedDevice) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();//关闭连接设备dialog
                        connectSuccess(connectedDevice,deviceName);
                    }
                });
            }

            @Override
            public void onFail(int errcode, final String errmsg) {
                Log.d(TAG, "onFail errcode = " + errcode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed match leads to a device search rather than an error screen;
                        // showSearchDialog closes the progress dialog first.
                        showSearchDialog(deviceType,deviceName);
                    }
                });
            }
        });
    }
    //显示搜索设备
    private void showSearchDialog(final int deviveType,final String deviceName){
        closeDialog();
        // The dialog cannot be cancelled by touch or the back key, so it ends only through its own
        // controls.
        DeviceSearchListDialog dialog=new DeviceSearchListDialog(this, deviveType, deviceName, new DeviceSearchListDialog.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(DTConnectedDevice connectedDevice) {
                showDialog();
                // Binds the chosen device by its MAC and reopens the progress dialog while the
                // bind runs.
                DeviceManager.bindDeviceBySearch(connectedDevice.getMac(),deviveType, deviceName, new DTIDeviceConnectCallback() {
                    @Override
                    public void onSuccess(DTConnectedDevice connectedDevice) {
                        closeDialog();
                        connectSuccess(connectedDevice,deviceName);
                    }
                    @Override
                    public void onFail(int errcode, String errmsg) {
                        closeDialog();
                        MyToast.showToas(errmsg);
                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void connectSuccess(DTConnectedDevice connectedDevice,String deviceName) {
        Device device=new Device();
        device.mac=connectedDevice.getMac();
        device.dataId=connectedDevice.getDataId();
        device.deviceId=connectedDevice.getDeviceId();
        // Requires a logged-in user; getCurrentUser must not be null here.
        device.uid=App.getInstance().getCurrentUser().uid;
        device.deviceName=deviceName;
        // The record is persisted before it joins the in-memory list and becomes current;
        // setCurrentDevice also drops the cached renewal list.
        device.save();
        App.getInstance().addDeviceList(device);
        App.getInstance().setCurrentDevice(device); //设置当前设备
        // The type extra tells DeviceInfoActivity it was reached by adding a device.
        DeviceInfoActivity_.intent(this).extra("type",DeviceInfoActivity.TYPE_ADD_DEVICE).start();
        User currentUser = App.getInstance().getCurrentUser();
        // The Wi-Fi password is also kept on the user record.
        currentUser.wifiPasword=password;
        currentUser.save();
        finish();//连接成功，结束此界面
    }

    // 记住密码到共享首选项
    private void rememberPassword(String ssid, String password) {
        String passwordsStr = prefs.wifiPassword().get();
        JSONObject newPasswordJson;
        try {
            if (StringUtils.isEmpty(passwordsStr)) {
                newPasswordJson = new JSONObject();
            } else {
                newPasswordJson = new JSONObject(passwordsStr);
            }

            // Removing and then putting leaves one entry per SSID, and the latest password wins.
            if (newPasswordJson.has(ssid)) {
                newPasswordJson.remove(ssid);
            }
            newPasswordJson.put(ssid, password);
            prefs.wifiPassword().put(newPasswordJson.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //连接设备时展示的dialog
    public void showDialog() {
        View view = View.inflate(this, R.layout.dialog_bg_textview, null);
        tvConnect = view.findViewById(R.id.tv_connect);
        dialog = new Dialog(AddDeviceActivity.this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
        // The user cannot dismiss this dialog; only closeDialog ends it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setTvConnectText();
    }
    //关闭连接设备时展示的dialog
    private void closeDialog(){
        // Stops the dots thread and clears the field, so the next showDialog gets a new thread.
        dialog.cancel();
        if (thread != null) {
            thread.stopThread();
        }
        thread = null;
    }

    //连接失败时，提示连接失败
    public void connectError() {
        closeDialog();
        llNotConnect.setVisibility(View.GONE);//没有连接只能查看界面时显示的
        viewConnectError.setVisibility(View.VISIBLE); //连接失败界面
    }

    //连接设备时时的显示点点点
    public void setTvConnectText() {
        // Creates a thread only when none exists; closeDialog nulls the field because a Thread
        // object can be started only once.
        if (thread == null) {
            thread = new MyThread();
        }
        thread.start();
    }

    @Override
    public void onNetworkStateReceive(Context context, Intent intent) {
        // Re-reads the SSID and refills the saved password after each network change, replacing
        // whatever was typed.
        initWifi();
    }

    class MyThread extends Thread {
        /**
         * One tick every 500 ms; the loop stops after 1000 ticks (about 500 seconds) or when
         * stopThread is called.
         */
        private int count = 0;

        public void stopThread() {
            // Pushing count past 1000 ends the loop through its condition. SystemClock.sleep does
            // not throw on interrupt, so the loop exits at its next check, within about 500 ms.
            count = 1001;
            this.interrupt();
        }

        @Override
        public void run() {
            try {
                diandiandian = "";
                while (count <= 1000 && !isInterrupted()) {
                    // The tick cycles the text: count 0 gives "...", 1 gives ".", 2 gives "..", 3
                    // gives "..." again.
                    if (count % 3 == 0) {
                        diandiandian = "...";
                    } else if (count % 3 == 2) {
                        diandiandian = "..";
                    } else if (count % 3 == 1) {
                        diandiandian = ".";
                    }
                    // The view is only updated through the handler, which runs on the main thread.
                    handler.sendEmptyMessage(UPDATE_DOTS);
                    SystemClock.sleep(500);
                    count++;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
             System.out.println("Myrun quit");
        }
    }

    /**
     * Created during field initialisation on the main thread with no Looper argument, so it is
     * bound to the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_SUCCEED:

                    break;
                case UPDATE_DOTS:
                    // tvConnect is the label inflated in showDialog.
                    tvConnect.setText(diandiandian);
                    break;
            }
        }
    };

}
