package com.bradavan.dtcloud.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradavan.dtcloud.CloudJobsTest;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.b.firmware.Packet;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.bradavan.dtcloud.device2.DeviceResult;
import com.bradavan.dtcloud.device2.KeyValueData;
import com.bradavan.dtcloud.push.*;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.MessageCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the device jobs rest on: frames, MQTT data kinds, key-value data, near/remote online state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    final LogTracker log = new LogTracker("test");

    @Before
    public void setUp() {
        CloudJobsTest.initSdk();
    }

    /**
     * A 13-byte header then the body text. The length byte counts both: "short" declares 40 but
     * carries 18.
     */
    static byte[] udp(int protocol, int length, String body) {
        return ByteUtils.hexToBytes(ByteUtils.bytesToHex(new byte[]{(byte) protocol, 0, 1, (byte) length, 0, 0, 0, 0, 0, 0, 0, 0, 0})
                + ByteUtils.bytesToHex(body.getBytes()));
    }

    @Test
    public void tcpAndUdpFramesAreLittleEndianWithA13ByteHeader() throws Exception {
        Packet p = new Packet();
        p.cmdId = 15;
        p.payload = new byte[]{1, 2, (byte) 0xff};
        p.sequence = 7;
        // 10000000 is 16 little endian, the whole frame: 13 header bytes plus 3 payload bytes.
        // Sequence 7 becomes 07000000.
        assertEquals("0f00" + "01" + "10000000" + "0201" + "07000000" + "0102ff", ByteUtils.bytesToHex(p.toBytes()));

        String body = "ip$127.0.0.1&mac$ACCF23A1B2C3&type$plug1&k2$1&k6$100&k10$1";
        UdpReceivePacket u = new UdpReceivePacket(udp(9, 13 + body.length(), body), log);
        u.parse();
        assertEquals(1, u.mode);
        DeviceBasicInfo info = u.parseDeviceInfo(u.body);
        assertEquals(Arrays.asList("127.0.0.1", "ACCF23A1B2C3", "1", 1),
                Arrays.asList(info.getModuleIp(), info.getMac(), info.getType(), info.getFirmwareResult()));
        // Empty values such as ip$ and k2$ still parse.
        assertEquals("ACCF23A1B2C3", u.parseDeviceInfo("ip$&mac$ACCF23A1B2C3&k2$".getBytes()).getMac());
        u = new UdpReceivePacket(udp(0xE, 15, "TT"), log);
        u.parse();
        // Protocol 0xE gives state 102; protocol 9 gave mode 1.
        assertEquals(102, u.state);
        try {
            // A declared length longer than the bytes present throws IOException.
            new UdpReceivePacket(udp(9, 40, "short"), log).parse();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void mqttDataIsReadByItsFirstBytes() {
        List<String> got = new CopyOnWriteArrayList<>();
        DeviceManager.registerDeviceMessageCallback((mac, type, body) -> got.add(mac + " " + type + " " + new String(body)));
        byte[] frame = ByteUtils.hexToBytes(MessageCodec.buildShortPacket("180f", "3031"));
        // The IMEI is packed two digits a byte with an f pad and reads back as 860000000000061.
        // 000c is device id 12.
        byte[] tg = ByteUtils.hexToBytes("5447" + "01" + "000c" + "860000000000061f" + ByteUtils.bytesToHex(frame));
        DeviceDataReceiver r = DeviceDataReceiver.getInstance();
        r.onMqttData("dtcloud/device/x", tg, log);
        // The byte after 5447 set to 3: this copy must be dropped, as only one IMEI entry is
        // expected.
        tg[2] = 3;
        r.onMqttData("dtcloud/device/x", tg, log);
        // A bare frame takes its MAC from the topic's last segment.
        r.onMqttData("dtcloud/device/AABBCCDDEEFF", frame, log);
        // k0$1 data is delivered whole as type k_type. k0$6 with k5$1 is not delivered but marks
        // CAFE01 remote online.
        r.onMqttData("dtcloud/device/x", "k0$1&k1$CAFE01&k2$1".getBytes(), log);
        r.onMqttData("dtcloud/device/x", "k0$6&k1$CAFE01&k5$1".getBytes(), log);
        // Callbacks are posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Body 3031 arrives as the text "01".
        assertEquals(Arrays.asList("860000000000061 180f 01", "AABBCCDDEEFF 180f 01", "CAFE01 k_type k0$1&k1$CAFE01&k2$1"), got);
        assertTrue(DeviceManager.getDevicesState("CAFE01").isRemoteOnline());
    }

    @Test
    public void keyValueDataAndWhatIsReadFromIt() {
        KeyValueData kv = KeyValueData.parse("k0$8&k1$ACCF23A1B2C3&k11$7");
        assertEquals("ACCF23A1B2C3", kv.getK1());
        assertEquals("8", kv.get("k0"));
        assertNull(kv.get("k5"));
        // A key with no value gives ""; a missing key gives null.
        assertEquals("", KeyValueData.parse("k0$8&k1$").getK1());
        assertEquals("", DeviceResult.parse("k0$6&k1$&k5$1").get("k1"));
        try {
            // A pair without $ throws rather than giving a partial result.
            KeyValueData.parse("k0$4&k8");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // k11 bits: 1 on the network, 2 not downloading, 4 a newer firmware
        List<Integer> check = new ArrayList<>();
        for (String k11 : new String[]{"0", "1", "3", "7", "x"}) {
            check.add(DTFirmwareUpgradeResult.instance("k1$M&k7$0&k11$" + k11, 1).getResult());
        }
        // k11 7 gives 1 and 3 (no newer firmware) gives 2. 1 (downloading) gives 4, 0 (off the
        // network) gives -1, a non-number 0.
        assertEquals(Arrays.asList(-1, 4, 2, 1, 0), check);
        // Type 2 reads the same k11 7 as 3.
        assertEquals(3, DTFirmwareUpgradeResult.instance("k1$M&k11$7", 2).getResult());
        // A k7 other than 0 gives -2 whatever k11 holds.
        assertEquals(-2, DTFirmwareUpgradeResult.instance("k1$M&k7$2&k11$7", 1).getResult());
        // Without k1 the result is 0.
        assertEquals(0, DTFirmwareUpgradeResult.instance("k7$0&k11$7", 1).getResult());
        assertArrayEquals(new String[]{"100", "200"}, DTAccountListResult.instance("k0$4&k1$M&k7$0&k8$100,200").getAccounts());
        // Only k0 5 gives "0"; k0 4 gives "-1".
        assertEquals("0", DTAccountDeleteResult.instance("k0$5&k1$M&k7$0").getResult());
        assertEquals("-1", DTAccountDeleteResult.instance("k0$4&k1$M&k7$0").getResult());
    }

    @Test
    public void nearAndRemoteOnlineRules() throws Exception {
        List<String> notices = new CopyOnWriteArrayList<>();
        // DeviceStateManager is a singleton, so a unique MAC keeps this state apart from other
        // tests.
        String mac = "RULE" + System.nanoTime();
        DeviceStateManager m = DeviceStateManager.getInstance();
        m.addStateCallback(new DTIDeviceStateCallback() {
            public void onDeviceOnlineNotice(DTDeviceState s) { if (s.getMac().equals(mac)) notices.add("on"); }
            public void onDeviceOfflineNotice(DTDeviceState s) { if (s.getMac().equals(mac)) notices.add("off"); }
        });
        m.markOnline(mac, "127.0.0.9");
        // A null IP keeps the earlier one.
        m.markOnline(mac, null);
        DeviceState s = m.getDeviceState(mac);
        assertEquals("127.0.0.9", s.getIp());
        m.handleReceivedData(DeviceResult.parse("k0$6&k1$" + mac + "&k5$1"));
        assertTrue(s.isNear() && s.isRemoteOn());
        m.handleReceivedData(DeviceResult.parse("k0$6&k1$" + mac + "&k5$0"));
        // Remote off, but the near state keeps the device online.
        assertTrue(s.isOnline());
        // the near state lapses 30 s after the device was last seen (checked every 5 s)
        s.setNearStateTime(System.currentTimeMillis() - 31000);
        // Waits up to 7 s, which covers one 5 s check after the 30 s mark.
        for (long end = System.currentTimeMillis() + 7000; s.isNear() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertFalse(s.isOnline());
        // a device left out of the bound list goes remote off; a listed one keeps its state
        s.setRemoteState(1);
        HashMap<String, Integer> bound = new HashMap<>();
        m.syncBoundDevices(bound);
        assertFalse(s.isRemoteOn());
        s.setRemoteState(1);
        bound.put(mac, 1);
        m.syncBoundDevices(bound);
        assertTrue(s.isRemoteOn());
        shadowOf(Looper.getMainLooper()).idle();
        // Notices come only on online changes: marking online, the near lapse, each
        // setRemoteState(1), and the sync that drops the device. The k5 data and the sync that
        // keeps it give none.
        assertEquals(Arrays.asList("on", "off", "on", "off", "on"), notices);
    }
}
