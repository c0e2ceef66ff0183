package com.bradavan.jingshuiqipz.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.ProfileTest;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.DeviceManagerAdapter;
import com.bradavan.jingshuiqipz.Stage;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.CloudServer;
import standin.cloud.DevicePaths;

/** The device's own screens that talk to the cloud: QR binding, address, sharing, rename and unbind, repair, the More page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends Stage {

    @Test
    public void scanningAQrCodeBindsTheDeviceByImeiOnceAndOpensItsAddress() {
        login();
        Activity main = open(MainActivity_.class);
        main.findViewById(R.id.iv_set).performClick(); // no camera permission yet: asked, and granted
        ProfileTest.grant(main, Manifest.permission.CAMERA);
        assertTrue(next(main) instanceof DeviceScanActivity);
        // A fresh scan screen is opened to run the decode on.
        DeviceScanActivity scan = open(DeviceScanActivity.class);
        scan.onScanQRCodeSuccess("860000000000021");
        // The second decode arrives while the first bind is still running. The count of 1 asserted
        // later shows it binds nothing more.
        scan.onScanQRCodeSuccess("860000000000021"); // the camera decodes again while binding
        // The scan screen finishes once the bind is done.
        until(scan::isFinishing);
        Activity info = next(scan);
        assertTrue(info instanceof DeviceInfoActivity_);
        Device bound = Device.getDeviceByMac(user.uid, "860000000000021");
        // The local record keeps the cloud's device id.
        assertEquals(server.device("860000000000021").id, bound.deviceId);
        assertEquals(bound.getId(), App.getInstance().getCurrentDevice().getId());

        DeviceScanActivity again = open(DeviceScanActivity.class);
        // Scanning an IMEI the user already has only toasts and adds no record.
        again.onScanQRCodeSuccess("860000000000021");
        toastIs("设备已存在！");
        assertEquals(1, Device.getDeviceByUid(user.uid).size());

        // From here on, user is the second account. The purifier is still bound to the first.
        login(); // the purifier is the first user's: binding fails, and the camera must scan again
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers a back camera, so the zxing view gets a Camera to preview with.
        ShadowCamera.addCameraInfo(0, back);
        DeviceScanActivity third = open(DeviceScanActivity.class);
        View zxing = third.findViewById(R.id.zxingview);
        Camera camera = ReflectionHelpers.getField(zxing, "mCamera");
        third.onScanQRCodeSuccess("860000000000021");
        Handler spotting = ReflectionHelpers.getField(zxing, "mHandler");
        // Dropping the pending one-shot task and decoding again stands in for a frame decoded
        // during the failed bind.
        spotting.removeCallbacks(ReflectionHelpers.getField(zxing, "mOneShotPreviewCallbackTask")); // recognition restarted and took a frame,
        third.onScanQRCodeSuccess("860000000000021"); // which decodes the code again while binding
        toastIs("device bound by another user, ask its admin to share it");
        // A preview callback being set again shows that scanning resumed after the failure.
        until(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
    }

    @Test
    public void theAddressScreenShowsTheSavedAddressChecksTheFieldsAndSaves() {
        login();
        bind("860000000000022");
        DevicePaths.State st = cloud().app;
        st.province = "北京市";
        st.city = "北京市";
        st.district = "朝阳区";
        st.address = "一号楼";
        st.contact = "13700000000";
        Activity info = open(DeviceInfoActivity_.class);
        until(() -> "北京市北京市朝阳区".equals(text(info, R.id.tv_address)));
        assertEquals("一号楼", text(info, R.id.et_detailed_address));
        // The 7-digit phone is rejected first, while the address field still has text.
        type(info, R.id.et_phone, "1370000");
        info.findViewById(R.id.tv_save).performClick();
        toastIs(info.getString(R.string.input_phone_error));
        type(info, R.id.et_detailed_address, "");
        info.findViewById(R.id.tv_save).performClick();
        toastIs(info.getString(R.string.input_detailed_adddress_please));

        info.findViewById(R.id.ll_address).performClick();
        ok(); // the region picker's first province, city and county
        // Only the region changes, to the picker's first entries.
        until(() -> "广东省深圳市南山区".equals(text(info, R.id.tv_address)));
        assertEquals("", text(info, R.id.et_detailed_address)); // what the user typed stays
        type(info, R.id.et_detailed_address, "科技园 8 号");
        type(info, R.id.et_phone, "13711112222");
        info.findViewById(R.id.tv_save).performClick();
        toastIs(info.getString(R.string.save_success));
        assertTrue(info.isFinishing());
        // All five fields were saved to the cloud state.
        assertEquals("广东省/深圳市/南山区/科技园 8 号/13711112222", String.join("/", st.province, st.city, st.district, st.address, st.contact));
    }

    @Test
    public void theAdminSharesTheDeviceWithAnotherUserAndRemovesHim() {
        User other = login();
        login();
        bind("860000000000023");
        Activity share = open(ShareDeviceActivity_.class);
        // The user's own phone is refused.
        type(share, R.id.et_share_phone, user.phone);
        share.findViewById(R.id.btn_share).performClick();
        toastIs("不能分享给自己");
        type(share, R.id.et_share_phone, other.phone);
        share.findViewById(R.id.btn_share).performClick();
        toastIs(share.getString(R.string.share_success));
        ListView users = share.findViewById(R.id.lv_share_record);
        until(() -> users.getChildCount() == 1);
        assertEquals(other.phone, text(share, R.id.tv_share_name));
        // Sharing creates a bind for the other user on the cloud.
        assertNotNull(server.bindOf(other.uid, device.mac));

        share.findViewById(R.id.tv_cancel_share).performClick();
        toastIs(share.getString(R.string.delete_success));
        until(() -> users.getChildCount() == 0);
        assertNull(server.bindOf(other.uid, device.mac));
    }

    static void touch(View row, int action) {
        // Down time and event time are equal, at point (10, 10), with no meta state.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void theDeviceListShowsOnlineStatesMacsOnALongPressAndRefreshes() throws Exception {
        login();
        bind("860000000000027");
        purifier("ACCF23A1C003");
        bind("ACCF23A1C003");
        Activity main = open(MainActivity_.class);
        ListView list = main.findViewById(R.id.deviceList);
        until(() -> list.getChildCount() == 2 && online("ACCF23A1C003"));
        // A fresh adapter is asked for row 1, with no recycled view, before row 0 has been bound.
        DeviceManagerAdapter restored = new DeviceManagerAdapter((BaseActivity) main);
        restored.data(Device.getDeviceByUid(user.uid));
        assertNotNull(restored.getView(1, null, list)); // a list restored scrolled down binds a later row first
        until(() -> main.getString(R.string.online).equals(((TextView) list.getChildAt(1).findViewById(R.id.state_text)).getText().toString()));
        assertEquals(main.getString(R.string.noline), ((TextView) list.getChildAt(0).findViewById(R.id.state_text)).getText().toString());

        View row = list.getChildAt(1).findViewById(R.id.swipe);
        touch(row, MotionEvent.ACTION_DOWN);
        // About 4.1 s of real time and looper time pass between down and up.
        idle(4100); // the adapter times the press by the wall clock
        touch(row, MotionEvent.ACTION_UP);
        until(() -> list.getChildAt(1).findViewById(R.id.tv_mac).getVisibility() == View.VISIBLE);
        assertEquals("Mac：ACCF23A1C003", ((TextView) list.getChildAt(1).findViewById(R.id.tv_mac)).getText().toString());

        // The listener is read by reflection, so the refresh can run without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipe_refresh_layout), "mListener");
        // After the user's binds are removed from the cloud, a refresh empties both the list and
        // the local records.
        server.binds.values().removeIf(b -> b.uid.equals(user.uid));
        pull.onRefresh();
        until(() -> list.getChildCount() == 0 && shown(main, R.id.empty));
        assertTrue(Device.getDeviceByUid(user.uid).isEmpty());
        // An expired token sends the user to login and leaves the local user at type 2 instead of
        // 1.
        server.users.get(user.uid).token = "expired";
        pull.onRefresh();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(next(main) instanceof LoginActivity_);
        assertEquals(2, User.getUserById(user.uid).type);
    }

    @Test
    public void aDeviceIsRenamedFromTheListAndUnbound() {
        login();
        bind("860000000000024");
        Activity main = open(MainActivity_.class);
        ListView list = main.findViewById(R.id.deviceList);
        until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_rename).performClick();
        Activity rename = next(main);
        type(rename, R.id.et_nickname, "厨房");
        rename.findViewById(R.id.tv_save).performClick();
        toastIs(rename.getString(R.string.modify_success));
        CloudServer.Bind bind = server.bindOf(user.uid, device.mac);
        assertEquals("厨房", bind.name);

        Activity again = open(ModifyDeviceName_.class);
        // Blank-only input is rejected, the screen stays open and the cloud name is unchanged.
        type(again, R.id.et_nickname, "  ");
        again.findViewById(R.id.tv_save).performClick();
        toastIs(again.getString(R.string.device_noblank));
        // Gives a finish that might have been posted time to run.
        idle(300);
        assertFalse(again.isFinishing());
        assertEquals("厨房", bind.name);

        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // Confirms the delete alert.
        ok();
        toastIs(main.getString(R.string.delete_success));
        assertNull(server.bindOf(user.uid, device.mac));
        assertTrue(Device.getDeviceByUid(user.uid).isEmpty());
    }

    @Test
    public void aRepairIsReportedWithItsFaultTypeAndPhone() {
        login();
        bind("860000000000025");
        Activity repair = open(RepairsActivity_.class);
        assertEquals(user.phone, text(repair, R.id.et_fault_phone));
        repair.findViewById(R.id.tv_submit).performClick();
        toastIs("请选择故障类型");
        repair.findViewById(R.id.rb_fault_network_outage).performClick();
        type(repair, R.id.et_fault_phone, "12345");
        repair.findViewById(R.id.tv_submit).performClick();
        toastIs("请输入正确的手机号格式");
        type(repair, R.id.et_fault_phone, "13711112222");
        // The space is stripped: the stored description reads 连不上网络.
        type(repair, R.id.et_fault_detail, "连不上 网络");
        repair.findViewById(R.id.tv_submit).performClick();
        toastIs("报修已提交");
        assertTrue(repair.isFinishing());
        // ctime differs on every run, so it is cut away before comparing.
        assertEquals("{uid=" + user.uid + ", type=3, description=连不上网络, contact_number=13711112222",
                cloud().app.repairs.get(0).toString().replaceAll(", ctime=.*", ""));
    }

    @Test
    public void theMorePageShowsTheBalanceAndLetsOnlyTheAdminShare() {
        User other = login();
        // The second login is the admin who binds the device. The first stays a plain user.
        User admin = login();
        bind("860000000000026");
        cloud().app.leaseId = "1";
        cloud().app.type = 1;
        // An end 12 days from now shows as 12 days of balance.
        cloud().app.end = DevicePaths.now() + 12 * DevicePaths.DAY;
        Activity more = open(MoreActivity_.class);
        until(() -> "余量: 12天".equals(text(more, R.id.tv_balance)));
        more.findViewById(R.id.rl_recharge).performClick();
        // No purifier is running, so recharging is refused as offline.
        toastIs("设备不在线");
        more.findViewById(R.id.rl_share).performClick();
        until(() -> shadowOf(more).peekNextStartedActivity() != null);
        assertTrue(next(more) instanceof ShareDeviceActivity_);
        more.findViewById(R.id.rl_update_addr).performClick();
        assertTrue(next(more) instanceof DeviceInfoActivity_);
        more.findViewById(R.id.rl_repair).performClick();
        assertTrue(next(more) instanceof RepairsActivity_);

        // The other user is given the device through a share, so he sees it but is not its admin.
        assertEquals(0, sdk(cb -> DeviceManager.shareDevice(device.dataId, other.phone, cb)));
        login(other);
        more.findViewById(R.id.rl_share).performClick();
        until(() -> dialog().findViewById(android.R.id.message) != null);
        assertEquals("您不是本设备管理员,无权进行此项操作", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // With the other user's bind gone, sharing only toasts and shows no dialog.
        server.binds.remove(server.bindOf(other.uid, device.mac).id);
        more.findViewById(R.id.rl_share).performClick();
        toastIs("device not bound");
        assertFalse(dialog().isShowing());
    }
}
