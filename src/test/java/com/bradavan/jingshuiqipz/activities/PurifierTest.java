package com.bradavan.jingshuiqipz.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.Stage;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.view.DeviceSearchListDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.DevicePaths;

/** The purifier screen and the filter screens, driving the purifier stand-in through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PurifierTest extends Stage {

    /**
     * The screen keeps each switch's state as a "1" or "0" tag on its view.
     */
    Object tag(Activity a, int id) {
        return a.findViewById(id).getTag();
    }

    /**
     * Skips dialogs without a content view, or with other text, and waits for the one asking
     * exactly this; then confirms it.
     */
    void confirm(String content) {
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.content) != null
                && content.equals(((TextView) dialog().findViewById(R.id.content)).getText().toString()));
        click(dialog(), R.id.ok);
    }

    @Test
    public void thePurifierScreenShowsStateTdsAndBalanceAndSwitchesPowerAndFlush() throws Exception {
        login();
        purifier("ACCF23A1C001");
        bind("ACCF23A1C001");
        DevicePaths.State st = cloud().app;
        st.leaseId = "1";
        st.type = 1;
        // A type 1 lease ending 5 days from now shows as "余量: 5天".
        st.end = DevicePaths.now() + 5 * DevicePaths.DAY;
        // on the LAN, so the screen's two state queries are answered in order, before the flush changes the state
        until(() -> online(device.mac) && DeviceManager.getDevicesState(device.mac).isNearOnline());
        Activity screen = open(WaterPurifierActivity_.class);
        until(() -> "1".equals(tag(screen, R.id.tv_bottom_power)) && "1".equals(tag(screen, R.id.tv_making)));
        until(() -> "286".equals(text(screen, R.id.tv_before_value)) && "12".equals(text(screen, R.id.tv_after_value)));
        until(() -> "余量: 5天".equals(text(screen, R.id.tv_balance)));
        assertEquals(screen.getString(R.string.purifier_tip), text(screen, R.id.tv_tip));

        screen.findViewById(R.id.tv_bottom_wash).performClick();
        confirm("是否开始强制冲洗");
        // Water state 3 is flushing and 1 is making water, as the checks here and below show.
        until(() -> purifier.getWaterState() == 3 && "1".equals(tag(screen, R.id.tv_bottom_wash)));
        assertEquals(screen.getString(R.string.washing), text(screen, R.id.tv_bottom_wash));
        screen.findViewById(R.id.tv_bottom_wash).performClick(); // a second tap stops the flush
        until(() -> purifier.getWaterState() == 1 && "0".equals(tag(screen, R.id.tv_bottom_wash)));
        // A second screen, on which a flush is confirmed and which is then left.
        ActivityController<WaterPurifierActivity_> left = Robolectric.buildActivity(WaterPurifierActivity_.class, new Intent()).setup();
        left.get().findViewById(R.id.tv_bottom_wash).performClick();
        confirm("是否开始强制冲洗");
        Dialog washing = dialog();
        left.pause().stop().destroy(); // the user leaves within the flush's 5 s
        // Destroying the screen closes its dialog, yet the flush it asked for still reaches the
        // purifier and shows on the first screen.
        assertFalse(washing.isShowing());
        until(() -> purifier.getWaterState() == 3 && "1".equals(tag(screen, R.id.tv_bottom_wash)));
        screen.findViewById(R.id.tv_bottom_wash).performClick(); // stops that flush
        until(() -> purifier.getWaterState() == 1 && "0".equals(tag(screen, R.id.tv_bottom_wash)));

        screen.findViewById(R.id.tv_bottom_power).performClick();
        confirm("是否关闭净水器");
        until(() -> "0".equals(tag(screen, R.id.tv_bottom_power)));
        assertEquals(0, purifier.getPower());
        // Only switching off asks for confirmation; switching on goes straight through.
        screen.findViewById(R.id.tv_bottom_power).performClick();
        until(() -> "1".equals(tag(screen, R.id.tv_bottom_power)));
        assertEquals(1, purifier.getPower());
        Activity again = open(WaterPurifierActivity_.class); // shows the state the app keeps, without asking again
        until(() -> "1".equals(tag(again, R.id.tv_bottom_power)));

        // State 0 clears the making flag, and flushing is then refused.
        purifier.setWaterState(0);
        until(() -> "0".equals(tag(screen, R.id.tv_making)));
        screen.findViewById(R.id.tv_bottom_wash).performClick();
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals("设备只有处于制水或水满状态才能进行冲洗", ((TextView) dialog().findViewById(R.id.content)).getText().toString());

        // Sharing writes a file, so storage permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_share).performClick();
        // The started activity is a chooser; the ACTION_SEND intent rides inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aFilterBelow20PercentIsResetOnThePurifierAndItsHistoryShowsIt() throws Exception {
        login();
        purifier("ACCF23A1C002");
        bind("ACCF23A1C002");
        DevicePaths.State st = cloud().app;
        st.leaseId = "1";
        st.filterStart[0] = DevicePaths.now() - 175 * DevicePaths.DAY; // 5 of 180 days left: 3 %
        until(() -> online(device.mac));
        Activity screen = open(WaterPurifierActivity_.class);
        // The filter warning flag shows because a filter is nearly spent.
        until(() -> shown(screen, R.id.tv_filter_flag) && "1".equals(tag(screen, R.id.tv_bottom_power)));
        screen.findViewById(R.id.tv_bottom_filter).performClick();
        Activity filters = next(screen);
        assertEquals("3%", text(filters, R.id.tv_pp1_value));
        assertEquals("100%", text(filters, R.id.tv_c1_value));
        assertTrue(shown(filters, R.id.warn_text));

        filters.findViewById(R.id.vpb_c1).performClick();
        Activity c1 = next(filters);
        assertEquals("二级滤芯", text(c1, R.id.tv_title));
        // The second filter is at 100 %, so its reset is refused.
        c1.findViewById(R.id.tv_save).performClick();
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals("此滤芯当前寿命尚充足，不需要复位！", ((TextView) dialog().findViewById(R.id.content)).getText().toString());

        filters.findViewById(R.id.tv_reset_history).performClick();
        confirm("更换新滤芯后，需要复位并重新计算滤芯寿命。是否现在复位滤芯？");
        Activity reset = next(filters);
        reset.findViewById(R.id.rl_pp).performClick();
        Activity pp1 = next(reset);
        assertEquals("一级滤芯", text(pp1, R.id.tv_title));
        // The history is empty before the first reset.
        until(() -> shown(pp1, R.id.tv_empty));
        pp1.findViewById(R.id.tv_save).performClick();
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_affirm) != null);
        click(dialog(), R.id.btn_affirm);
        toastIs(pp1.getString(R.string.reset_success));
        ListView history = pp1.findViewById(R.id.elv_reset_history);
        until(() -> history.getChildCount() == 1);
        // The history records the 3 % that was left when the filter was reset.
        assertEquals(pp1.getString(R.string.reset_surplus, "3"), text(pp1, R.id.tv_reset_surplus));
        // The purifier numbers filters from 1, the cloud state from 0; both mean the first-stage
        // filter here.
        assertEquals(180, purifier.getFilterTotal(1));
        assertEquals(0, purifier.getFilterUsed(1));
        assertEquals(100, st.percent(0));
    }

    @Test
    public void aDeviceIsAddedByWifiProvisioningOrPickedFromTheLanSearch() throws Exception {
        User first = login();
        purifier("ACCF23A1C004");
        // The second login below is a different user.
        bind("ACCF23A1C004"); // another user holds it first
        login();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Activity add = open(AddDeviceActivity_.class);
        assertEquals("home", text(add, R.id.tv_device));
        add.findViewById(R.id.btn_connect_device).performClick();
        // An empty password stops with a toast before anything is sent.
        toastIs(add.getString(R.string.input_wifi_password_please));
        ((EditText) add.findViewById(R.id.et_password)).setText("pw123");
        add.findViewById(R.id.btn_connect_device).performClick();
        // Provisioning hands the SSID and password to the purifier, which then shows up in the
        // search list.
        until(() -> dialog() instanceof DeviceSearchListDialog && ((ListView) dialog().findViewById(R.id.list)).getChildCount() == 1);
        assertEquals("home", purifier.getSsid());
        assertEquals("pw123", purifier.getPassword());
        // Frees the device from the first user so the new one can bind it and become its admin.
        server.binds.remove(server.bindOf(first.uid, device.mac).id);
        cloud().admin = null;
        ListView found = dialog().findViewById(R.id.list);
        found.performItemClick(found.getChildAt(0), 0, 0);
        until(add::isFinishing);
        assertEquals(1, next(add).getIntent().getIntExtra("type", 0));
        assertEquals(user.uid, cloud().admin);
        assertEquals("ACCF23A1C004", Device.getDeviceByUid(user.uid).get(0).mac);

        Activity again = open(AddDeviceActivity_.class);
        assertEquals("pw123", text(again, R.id.et_password));
        ((TextView) again.findViewById(R.id.tv_device)).setText(null);
        again.findViewById(R.id.btn_connect_device).performClick();
        toastIs(again.getString(R.string.connection_wifi));
    }

    @Test
    public void theMorePageOpensRechargeWhenOnlineAndUpgradesTheFirmware() throws Exception {
        login();
        purifier("861000000000041");
        bind("861000000000041");
        until(() -> online(device.mac));
        Activity more = open(MoreActivity_.class);
        // The flag shows while newer firmware is on offer.
        until(() -> shown(more, R.id.tv_upgrade_flag));
        more.findViewById(R.id.rl_recharge).performClick();
        assertTrue(next(more) instanceof RechargeActivity_);
        more.findViewById(R.id.rl_upgrade).performClick();
        confirm("检测到新版本，是否升级固件版本?");
        toastIs("固件升级成功");
        assertFalse(shown(more, R.id.tv_upgrade_flag));
        assertEquals("1.1", purifier.getFirmware());
        more.findViewById(R.id.rl_upgrade).performClick();
        toastIs("已是最新固件版本");
    }
}
