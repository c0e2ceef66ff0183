package com.bradavan.dtcloud;

import static com.bradavan.dtcloud.CloudJobsTest.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bradavan.dtcloud.CloudJobsTest.Res;
import com.bradavan.dtcloud.b.firmware.FirmwareUpgradeHandler;
import com.bradavan.dtcloud.b.firmware.FirmwareUpgradeTask;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.push.*;
import com.bradavan.dtcloud.util.ByteUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloud.CloudServer;
import standin.purifier.Purifier;

/** The SDK's device channel (LAN UDP/TCP, MQTT, provisioning, firmware) against the purifier stand-in and mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {
    /**
     * Users and devices stay on the server for the whole class, so count gives each test its own
     * phone, MAC and IMEI.
     */
    static int count;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks may come from SDK threads while await reads the list.
     */
    final List<String> messages = new CopyOnWriteArrayList<>();
    final DTIDeviceMessageSourceCallback onMessage = new DTIDeviceMessageSourceCallback() {
        // Only the form with a source is recorded, so expected entries end in the source name.
        public void onMessageReceive(String mac, String type, byte[] body) { }
        public void onMessageReceive(String mac, String type, byte[] body, String source) {
            messages.add(mac + " " + type + " " + ByteUtils.bytesToHex(body) + " " + source);
        }
    };
    String mac;
    Purifier purifier;
    DTService service;

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudJobsTest.server = new CloudServer(8083);
        CloudJobsTest.server.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudJobsTest.server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A connected Wi-Fi network lets the SDK use its LAN paths.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CloudJobsTest.initSdk();
        // Binding needs a logged-in user. For count 1 the phone is 13900000001.
        CloudJobsTest.register(String.format("1390000%04d", ++count), "pw");
        // Robolectric does not run started services by itself, so await forwards the queued
        // intents to this instance.
        service = Robolectric.buildService(DTService.class).create().get();
        DeviceManager.registerDeviceMessageCallback(onMessage);
        // count in hex as the last MAC byte: count 10 gives ACCF23A1B20A.
        mac = String.format("ACCF23A1B2%02X", count);
        purifier = new Purifier(mac);
        purifier.start();
    }

    @After
    public void tearDown() {
        purifier.stop();
        service.onDestroy();
        DeviceManager.unregisterDeviceMessageCallback(onMessage);
    }

    /** Lets the main looper run and hands the SDK's startService intents to DTService, as Android would. */
    void await(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before the timeout, so one already true returns at once.
        // Otherwise the test fails after 15 s.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(i, 0, 1);
        }
    }

    static DTDeviceState state(String mac) {
        DTDeviceState s = DeviceManager.getDevicesState(mac);
        // An unknown device reads as a fresh state, so conditions can poll before the SDK has seen
        // it.
        return s == null ? new DTDeviceState() : s;
    }

    /** Collects firmware results as "type/result". */
    static DTIOperateCallback<DTFirmwareUpgradeResult> into(List<String> results) {
        return new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            public void onSuccess(DTFirmwareUpgradeResult r, int code) { results.add(r.getType() + "/" + r.getResult()); }
            public void onFail(Object error, int code, String msg) { results.add("fail " + error); }
        };
    }

    /** A GPRS purifier (MQTT only), bound by IMEI; online once its presence comes in over MQTT. */
    Purifier gprs(String imei) throws Exception {
        Purifier p = new Purifier(imei);
        p.start();
        run(cb -> DeviceManager.bindGprsDevBySearch(imei, 12, "GPRS", cb));
        // Remote online with near offline: this device is reachable only over MQTT.
        await(() -> state(imei).isRemoteOnline() && !state(imei).isNearOnline());
        return p;
    }

    @Test
    public void lanSearchFindsThePurifier() throws Exception {
        Res r = run(cb -> DeviceManager.startSearchDevice(12, cb));
        DeviceManager.stopSearchDevice();
        assertEquals(mac, r.device.getMac());
        // A device found by search carries data id "0".
        assertEquals("0", r.device.getDataId());
    }

    @Test
    public void discoveryAndMqttPresenceGiveTheOnlineState() throws Exception {
        List<String> notices = new CopyOnWriteArrayList<>();
        DTIDeviceStateCallback cb = new DTIDeviceStateCallback() {
            public void onDeviceOnlineNotice(DTDeviceState s) { notices.add("on " + s.getMac()); }
            public void onDeviceOfflineNotice(DTDeviceState s) { notices.add("off " + s.getMac()); }
        };
        DeviceManager.registerDeviceStateCallback(cb);
        await(() -> state(mac).isNearOnline());
        // Being seen on the LAN gives near online only; remote online comes with binding.
        assertFalse(state(mac).isRemoteOnline());
        run(c -> DeviceManager.bindDeviceBySearch(mac, 12, "Kitchen", c));
        await(() -> state(mac).isRemoteOnline());
        purifier.stop();
        // The near state lasts 30 s past the last sighting, so the device stays online and sends
        // no off notice.
        await(() -> !state(mac).isRemoteOnline());
        assertTrue(state(mac).isOnline());
        DeviceManager.unregisterDeviceStateCallback(cb);
        assertTrue(notices.contains("on " + mac));
        assertFalse(notices.contains("off " + mac));
    }

    @Test
    public void provisioningWithEachModuleBindsThePurifierOrTimesOut() throws Exception {
        Res lan = run(cb -> DeviceManager.startDeviceMatchingLan(app, 2, 12, "Purifier", "home", "pw", cb));
        assertEquals(mac, lan.device.getMac());
        assertEquals("0", lan.device.getDataId());
        // The bind after LAN provisioning happens in the background; this waits until the server
        // holds it for the current uid.
        await(() -> CloudJobsTest.server.bindOf(UserManager.getUid(), mac) != null);
        for (int module = 1; module <= 4; module++) {
            int m = module;
            Res r = run(cb -> DeviceManager.startDeviceMatchingNetwork(app, m, 12, "Purifier", "home" + m, "pw" + m, cb));
            // Once bound, each module returns the server's data id, and the purifier takes the new
            // SSID and password.
            assertEquals(CloudJobsTest.server.bindOf(UserManager.getUid(), mac).id, r.device.getDataId());
            assertEquals("home" + m, purifier.getSsid());
            assertEquals("pw" + m, purifier.getPassword());
        }
        purifier.stop();
        // With no purifier answering, modules 3 and 4 fail with 30100.
        for (int module = 3; module <= 4; module++) {
            int m = module;
            assertEquals(30100, run(cb -> DeviceManager.startDeviceMatchingNetwork(app, m, 12, "P", "home", "pw", cb)).code);
        }
    }

    @Test
    public void apSearchFindsThePurifier() throws Exception {
        Res r = run(cb -> DeviceManager.startApSearch(cb));
        DeviceManager.stopApSearch();
        assertEquals(mac, r.device.getMac());
    }

    @Test
    public void commandsOverTheLanChangeAndReportThePurifierState() throws Exception {
        // An unknown MAC fails at once with -1.
        assertEquals(-1, run(cb -> DeviceManager.sendMessage("000000000000", "100f", "00", cb)).code);
        await(() -> state(mac).isNearOnline());
        // Each case is command type, body and the expected "type body" reply over tcp. A reply
        // type has 18 where its command has 10: 1080 becomes 1880.
        String[][] cases = {{"1080", "00", "1880 0100"}, {"1080", "01", "1880 0101"}, {"1081", "01", "1881 0101"},
                {"100f", "00", "180f 0103"}, {"100a", "00", "180a 000c011e"}, {"108c", "000000000fa0000003", "188c 0103"}};
        for (String[] c : cases) {
            DeviceManager.sendMessage(mac, c[0], c[1], new Res());
            await(() -> messages.contains(mac + " " + c[2] + " tcp"));
        }
        assertEquals(3, purifier.getWaterState());
        assertEquals(4000, purifier.getFilterTotal(3));
        assertEquals(0, purifier.getFilterUsed(3));
    }

    @Test
    public void messageToARemoteDeviceGoesOverMqtt() throws Exception {
        // count 3 gives IMEI 860000000000003.
        String imei = String.format("86000000000%04d", count);
        Purifier remote = gprs(imei);
        try {
            DeviceManager.sendMessage(imei, "1080", "00", new Res());
            await(() -> messages.contains(imei + " 1880 0100 mqtt"));
            assertEquals(0, remote.getPower());
        } finally {
            remote.stop();
        }
    }

    @Test
    public void devicePushesReachTheMessageCallback() throws Exception {
        run(cb -> DeviceManager.bindDeviceBySearch(mac, 12, "Kitchen", cb));
        await(() -> state(mac).isRemoteOnline());
        purifier.setWaterState(2);
        // One change arrives twice, by broadcast and over MQTT, and both must reach the callback.
        await(() -> messages.containsAll(List.of(mac + " 180f 0102 广播", mac + " 180f 0102 mqtt")));
    }

    @Test
    public void firmwareCheckAndUpgradeOverTheLan() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        await(() -> state(mac).isNearOnline());
        for (int version = 1; version <= 2; version++) {
            // The second pass restarts the purifier on the same MAC, so it upgrades again from its
            // first firmware.
            if (version == 2) {
                purifier.stop();
                purifier = new Purifier(mac);
                purifier.start();
            }
            results.clear();
            DeviceManager.firmwareUpgrade(mac, 1, version, into(results));
            await(() -> results.size() == 1);
            // A check gives one result and an upgrade gives two, hence the counts 1 and 3.
            DeviceManager.firmwareUpgrade(mac, 2, version, into(results));
            await(() -> results.size() == 3);
            assertEquals(List.of("1/1", "2/3", "2/5"), results);
            assertEquals("1.1", purifier.getFirmware());
        }
        // After the upgrade to 1.1, the check answers 2: no newer firmware.
        DeviceManager.firmwareUpgrade(mac, 1, 2, into(results));
        await(() -> results.size() == 4);
        assertEquals("1/2", results.get(3));
    }

    @Test
    public void aFirmwareRequestThatTimedOutTakesNoLaterAnswer() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        String imei = String.format("86000000000%04d", count);
        purifier.stop();
        // Built directly while the purifier is stopped, so both requests can only time out.
        new FirmwareUpgradeHandler(mac, "127.0.0.1", UserManager.getUid(), 1, 2).requestUpgrade(into(results));
        new FirmwareUpgradeTask(imei, UserManager.getUid(), 1).requestUpgrade(into(results));
        await(() -> results.size() == 2);
        assertEquals(List.of("fail 设备请求超时", "fail 设备请求超时"), results);
        // Answers arriving after the timeout must be dropped: the count stays 2.
        DeviceDataReceiver.getInstance().notifyFirmwareResult(DTFirmwareUpgradeResult.instance(mac, "7801", new byte[]{1}));
        DeviceDataReceiver.getInstance().notifyFirmwareResult(DTFirmwareUpgradeResult.instance(imei, "7801", new byte[]{1}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }
}
