package com.bradavan.jingshuiqipz;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.bradavan.jingshuiqipz.activities.WaterPurifierActivity_;
import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.device.DeviceJsonHelper;
import com.bradavan.jingshuiqipz.device.DeviceKData;
import com.bradavan.jingshuiqipz.device.DeviceUartData;
import com.bradavan.jingshuiqipz.result.DeviceFilterData;
import com.bradavan.jingshuiqipz.result.DeviceFilterResult;
import com.bradavan.jingshuiqipz.utils.FilterUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.DevicePaths;

/** The rules the device jobs rest on: balance tips, filter life, the device data parsers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest extends Stage {

    @Test
    public void balanceTipsWarnAtSevenDaysOrTwentyLitresAndLockWhenUsedUp() {
        login();
        bind("860000000000051");
        DevicePaths.State st = cloud().app;
        st.leaseId = "1";
        ActivityController<WaterPurifierActivity_> c = start(WaterPurifierActivity_.class, new Intent());
        Activity screen = c.get();
        String tip = screen.getString(R.string.purifier_tip), recharge = screen.getString(R.string.purifier_tip_recharge);
        // Each row holds the plan type (1 counts days, 0 counts litres), the amount left, the
        // balance text, the expected tip or null for none, and whether the lock shows. A tip
        // appears at 7 days or 20 L, not at 8 or 21; at 0 the recharge tip and the lock appear.
        Object[][] cases = {{1, 8, "余量: 8天", null, false}, {1, 7, "余量: 7天", tip, false}, {1, 0, "余量: 0天", recharge, true},
                {0, 21, "余量: 21.0L", null, false}, {0, 20, "余量: 20.0L", tip, false}, {0, 0, "余量: 0.0L", recharge, true}};
        for (Object[] k : cases) {
            st.type = (Integer) k[0];
            // End date and litres are both set from the same number, so one row serves either plan
            // type.
            st.end = DevicePaths.now() + (Integer) k[1] * DevicePaths.DAY;
            st.litres = (Integer) k[1];
            c.pause().resume();
            until(() -> k[2].equals(text(screen, R.id.tv_balance)));
            assertEquals(k[3] != null, shown(screen, R.id.tv_tip));
            if (k[3] != null) assertEquals(k[3], text(screen, R.id.tv_tip));
            assertEquals(k[4], shown(screen, R.id.ll_device_lock));
        }
    }

    @Test
    public void theRenewalPlansAreFetchedForTheCurrentDevice() {
        login();
        bind("860000000000052");
        cloud().app.leaseId = "1";
        cloud().app.type = 1;
        Device days = device;
        bind("860000000000053");
        cloud().app.leaseId = "2";
        cloud().app.type = 0;
        List<String> ids = new ArrayList<>();
        // Going back to the first device checks that each fetch follows the current device and not
        // the one fetched last.
        List<Device> order = List.of(days, device, days);
        for (int i = 0; i < 3; i++) {
            int n = i + 1;
            App.getInstance().setCurrentDevice(order.get(i));
            App.getInstance().postLeaseList(r -> ids.add(r.data.get(0).id));
            until(() -> ids.size() == n);
        }
        assertEquals(List.of("11", "13", "11"), ids);
    }

    static DeviceFilterData filter(String type, String total, long start) {
        DeviceFilterData d = new DeviceFilterData();
        d.type = type;
        d.total_time = total;
        d.start_usage_time = String.valueOf(start);
        return d;
    }

    @Test
    public void filterLifeIsTheShareOfWholeDaysLeftAndWarnsBelowFivePercent() {
        long now = 1_700_000_000L, day = 24 * 3600;
        DeviceFilterResult r = new DeviceFilterResult();
        r.current_time = String.valueOf(now);
        // Shares come from whole days used. For example, 171 of 180 days leaves 9/180 = 5; half a
        // day counts as 0 used and gives 100; 360 days and one second of 720 gives 50; 18 of 360
        // gives 95.
        r.data = Arrays.asList(filter("1", "180", now - 171 * day), filter("2", "360", now - day / 2), filter("3", "180", now),
                filter("4", "720", now - 360 * day - 1), filter("5", "360", now - 18 * day));
        FilterDetailBean bean = new FilterDetailBean();
        assertFalse(FilterUtils.setFilterDetailByTime(bean, r));
        // The last two values are the totals of filters 1 and 2, in days.
        assertEquals(Arrays.asList(5, 100, 100, 50, 95, 180, 360), Arrays.asList(bean.pp1Percent, bean.c1Percent, bean.pp2Percent,
                bean.roPercent, bean.c2Percent, bean.pp1SumTimeVal, bean.c1SumTimeVal));
        // With 172 of 180 days used, 8/180 rounds down to 4, below 5, and the result turns true. A
        // total of 0 gives 0 rather than failing.
        r.data = Arrays.asList(filter("1", "180", now - 172 * day), filter("5", "0", now));
        assertTrue(FilterUtils.setFilterDetailByTime(bean, r));
        assertEquals("4/0", bean.pp1Percent + "/" + bean.c2Percent);
    }

    @Test
    public void deviceTextAndUartPacketsAreParsed() {
        DeviceKData k = DeviceKData.obtainDeviceResult("k0$6&k1$ACCF23A1B2C3&k2$1");
        assertEquals(Arrays.asList("6", "ACCF23A1B2C3", "1"), Arrays.asList(k.getProtocolType(), k.getMac(), k.getSwitchState()));
        // An empty k1 value gives an empty MAC, and a key with no "$" is tolerated.
        assertEquals("", DeviceKData.obtainDeviceResult("k0$6&k1$&k2").getMac());
        byte[] packet = {(byte) 0xAA, 19, 0x21, 0x05, 0, 0, 0, 1, (byte) 0xAC, (byte) 0xCF, 0x23, (byte) 0xA1, 0x18, 0x0f, 0, 0, 0x01, 0x0a, 0x7f};
        DeviceUartData u = new DeviceUartData(packet);
        u.parseData();
        assertEquals(Arrays.asList(2, 1, 5), Arrays.asList(u.packVersion, u.packSource, u.packNumber));
        assertEquals("180F/010A/127", u.msgTypeHex + "/" + u.msgBodyHex + "/" + u.checksum);
    }

    @Test
    public void jsonDeviceConfigsBuildCommandsAndReadResultsAndTitles() throws Exception {
        File f = File.createTempFile("device", ".json");
        Files.writeString(f.toPath(), "{\"command\":{\"on\":{\"code\":[\"AA\",\"10\",\"2000\",\"00000000\",\"ACCF23A1\",\"1080\",\"0000\",\"01\"],\"param_site\":[]},"
                + "\"mode\":{\"code\":[\"AA\",\"10\",\"2000\",\"00000000\",\"ACCF23A1\",\"1082\",\"0000\",\"\"],\"param_site\":[4,4,2]}},"
                + "\"result_type\":{\"180f\":\"state\"},\"state\":{\"param_name\":[\"power\",\"water\"],\"param_site\":[8,8]},"
                + "\"cn\":{\"main\":{\"title\":\"净水器\"}},\"default\":{\"main\":{\"title\":\"Purifier\"}}}");
        String path = f.getPath();
        String on = DeviceJsonHelper.getCmdDataForGeneralDevice(path, "on", null);
        // Two byte positions vary between calls, so the pattern leaves them open; the next line
        // ties the last one to the rest.
        assertTrue(on, on.matches("AA1021[0-9a-f]{2}00000000ACCF23A11080000001[0-9a-f]{2}"));
        // The last byte is the low 8 bits of the sum of all bytes before it, including the varying
        // one read back from the command.
        assertEquals(String.format("%02x", 0xff & (0xAA + 0x10 + 0x21 + Integer.parseInt(on.substring(6, 8), 16) + 0xAC + 0xCF + 0x23 + 0xA1 + 0x10 + 0x80 + 1)), on.substring(on.length() - 2));
        String mode = DeviceJsonHelper.getDesaiCmdDataForGeneralDevice(path, "mode", new ArrayList<>(List.of("1", "15", "7")));
        assertTrue(mode, mode.matches("AA10[0-9a-f]{2}2100000000ACCF23A110820000007f[0-9a-f]{2}")); // 0001 1111 11 (7 cut to 2 bits)
        // With param_site [8,8], "0103" splits into 01 for power and 03 for water.
        JSONObject state = DeviceJsonHelper.getResultDataForGeneralDevice(path, "180f", "0103").get("state");
        assertEquals("1/3", state.getInt("power") + "/" + state.getInt("water"));
        // A Chinese default locale picks the "cn" section; any other locale falls back to
        // "default".
        Locale.setDefault(Locale.CHINA);
        assertEquals("净水器", DeviceJsonHelper.getTitleBarSetting(path, "main").getString("title"));
        Locale.setDefault(Locale.US);
        assertEquals("Purifier", DeviceJsonHelper.getTitleBarSetting(path, "main").getString("title"));
    }
}
