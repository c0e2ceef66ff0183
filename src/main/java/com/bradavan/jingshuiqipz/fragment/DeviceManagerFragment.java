/*
 * Shows the current user's bound devices in a swipe-refreshable list and opens a QR scan screen to
 * add one, asking for camera permission first. loadData fetches the bound devices from the cloud,
 * rewrites the user's Device rows and the per-MAC DeviceInfo switch state, and then calls
 * loadDevices. loadDevices reads the rows back into one shared list that feeds both the adapter
 * and App. Device online and offline pushes are received from onCreate to onDestroy and only
 * redraw the list on the UI thread. A fetch failure with code 400006 sends the user to the login
 * screen.
 */
package com.bradavan.jingshuiqipz.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.activities.BaseActivity;
import com.bradavan.jingshuiqipz.activities.DeviceScanActivity;
import com.bradavan.jingshuiqipz.activities.LoginActivity_;
import com.bradavan.jingshuiqipz.activities.MainActivity;
import com.bradavan.jingshuiqipz.adapter.DeviceManagerAdapter;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.device.DeviceInfo;
import com.bradavan.jingshuiqipz.device.DeviceInfoManager;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Activitystack;
import com.bradavan.jingshuiqipz.utils.Init;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 描述：设备管理
 */
@EFragment(R.layout.fragment_device_manager)
public class DeviceManagerFragment extends BaseFragment implements DTIDeviceStateCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Views injected by AndroidAnnotations from the layout; they can be used from init onward, not
     * in onCreate.
     */
    @ViewById(R.id.iv_nav_left)
    ImageView toolbar_icon;
    @ViewById(R.id.iv_set)
    ImageView addDeviceIv;
    @ViewById(R.id.addDevice)
    View addDevice;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.deviceList)
    ListView pdDeviceList;
    @ViewById(R.id.empty)
    LinearLayout mVEmptyView;
    @ViewById(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 扫码请求码
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Built once in init and reused if the view is rebuilt; onStop also reaches into its lvHolder
     * to close swiped rows.
     */
    DeviceManagerAdapter adapter;
    /**
     * One list object, refilled in place by loadDevices and handed to both the adapter and App, so
     * both see each refresh.
     */
    List<Device> deviceList;

    /**
     * Matched in the EasyPermissions callbacks to pick out the camera request.
     */
    private final static int CAMERA_PERMISSION_REQUEST = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so pushes reach this fragment only while it
        // exists.
        DeviceManager.registerDeviceStateCallback(this);
        Constants.isDebug = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.isDebug = false;
        // Redraws rows from data the adapter already holds; nothing is fetched here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        DeviceManager.unregisterDeviceStateCallback(this);
        super.onDestroy();
    }

    @AfterViews
    void init() {
        tv_title.setText(R.string.device_list);
        toolbar_icon.setImageResource(R.drawable.select_iv_nav_leftbar);
        toolbar_icon.setOnClickListener(this);
        addDeviceIv.setImageResource(R.drawable.select_iv_add);
        addDeviceIv.setVisibility(View.VISIBLE);
        addDeviceIv.setOnClickListener(this);
        addDevice.setOnClickListener(this);


        if (adapter == null) {
            adapter = new DeviceManagerAdapter((BaseActivity) getActivity());
        }
        pdDeviceList.setAdapter(adapter);
        // First fetch on view setup; pull-to-refresh repeats the same call, and loadDevices turns
        // the spinner off when done.
        loadData();
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any swiped-open row so the list returns with rows shut; null holder slots are
        // skipped.
        if (adapter != null && adapter.lvHolder.size() > 0) {
            for (int i = 0; i < adapter.lvHolder.size(); i++) {
                if (adapter.lvHolder.get(i) != null) {
                    adapter.lvHolder.get(i).swipeLayout.close();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                ((MainActivity) getActivity()).openMenu();
                break;
            case R.id.iv_set:
            case R.id.addDevice:
                startAddDevice();
                break;
        }
    }

    private void startAddDevice() {
        String[] permiss = new String[]{Manifest.permission.CAMERA};
        // If camera access is already granted, the scan screen opens with startActivity and no
        // result comes back. Otherwise the permission request leads to onPermissionsGranted, which
        // opens the screen with startActivityForResult and REQUEST_CODE.
        if (EasyPermissions.hasPermissions(getContext(), permiss)) {
            Intent captureIntent = new Intent(getContext(), DeviceScanActivity.class);
            startActivity(captureIntent);
        } else {
            EasyPermissions.requestPermissions(getContext(), "相机权限", CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs after both success and failure of a fetch, so the list always shows what the database
     * holds. If the query returns null, the previous list contents stay. Requires a current user,
     * since user.uid is read without a check.
     */
    private void loadDevices() {
        User user = App.getInstance().getCurrentUser();
        if (this.deviceList == null) {
            deviceList = new ArrayList<>();
        }
        List<Device> devices = Device.getDeviceByUid(user.uid);
        if (devices != null) {
            this.deviceList.clear();
            this.deviceList.addAll(devices);
        }
        adapter.data(this.deviceList);
        adapter.notifyDataSetChanged();
        pdDeviceList.setEmptyView(mVEmptyView);
        App.getInstance().setDeviceList(this.deviceList);
        // Ends the refresh indicator for both the first load and pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Errcode 0 replaces the user's rows with the response. Errcode 400011 only deletes them, so
     * the list becomes empty. Any other errcode leaves the database unchanged. Every path on
     * success and on failure ends in loadDevices.
     */
    public void loadData() {
        Constants.isDebug = false;
        DeviceManager.getBindDevices(new DTIOperateCallback<UserDevicesResult>() {

            @Override
            public void onSuccess(UserDevicesResult devicesResult, int code) {
                String uid = App.getInstance().getCurrentUser().uid;
                int errcode = devicesResult.getErrcode();
                if (errcode == 0) {
                    List<UserDevicesResult.DataBean> devices = devicesResult.getData();
                    // Clearing first removes devices the server no longer lists before the
                    // response is written back.
                    Device.deleteDevices(uid);
                    for (UserDevicesResult.DataBean device : devices) {
                        String mac = device.getMac();
                        Device dbDevice = Device.getDeviceByMac(uid, mac);
                        if (dbDevice == null) {
                            dbDevice = new Device();
                        }
                        dbDevice.mac = mac;
                        dbDevice.deviceName = device.getName();
                        dbDevice.bind = 2;
                        dbDevice.uid = uid;
                        try {
                            // A non-numeric type is printed and skipped, so the row keeps whatever
                            // type it already had.
                            dbDevice.type = Integer.parseInt(device.getType());
                        } catch (
                                NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dbDevice.deviceId = device.getDevice_id();
                        dbDevice.dataId = device.getId();
                        dbDevice.save();
                        // DeviceInfo is cached per MAC; a missing entry is created and stored so
                        // the switch state below has somewhere to live.
                        DeviceInfo info = DeviceInfoManager.getInstance().getDeviceInfo(mac);
                        if (info == null) {
                            info = new DeviceInfo();
                            info.setMac(mac);
                            DeviceInfoManager.getInstance().putDeviceInfo(mac, info);
                        }

                        try {
                            // Same fallback as the type: a bad value leaves the earlier switch
                            // state in place.
                            info.setSwitchState(Integer.parseInt(device.getSwitchX()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (errcode == 400011) {
                    Device.deleteDevices(uid);
                }
                loadDevices();
            }

            @Override
            public void onFail(Object error, int errorCode, String message) {
                // Reads error.toString(), so a null error would throw before the list is redrawn
                // from stored rows.
                MyToast.showToas(error.toString());
                loadDevices();
                // On 400006 the login screen opens and the other activities are finished. The user
                // is saved with type 2 and the current device is cleared.
                if (errorCode == 400006) {
                    startActivity(new Intent(getActivity(), LoginActivity_.class));
                    Activitystack.finishOther(LoginActivity_.class.getSimpleName());
                    User user = App.getInstance().getCurrentUser();
                    user.type = 2;
                    user.save();
                    App.getInstance().setCurrentDevice(null);
                }
            }
        });
    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState dtDeviceState) {
        deviceOnlineUpdate();
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState dtDeviceState) {
        deviceOnlineUpdate();
    }

    private void deviceOnlineUpdate() {
        // Skipped when the activity is finishing. The redraw is posted with runOnUiThread so the
        // adapter is touched on the UI thread. getActivity() must be non-null, which means the
        // fragment must still be attached.
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            Intent captureIntent = new Intent(getContext(), DeviceScanActivity.class);
            startActivityForResult(captureIntent, REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial only shows a toast; the request is not repeated.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            Init.showToast("请求相机权限失败");
        }

    }
}
