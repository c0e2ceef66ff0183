package com.bradavan.dtcloud.net.request;

import static org.junit.Assert.*;

import com.bradavan.dtcloud.CloudJobsTest;
import com.bradavan.dtcloud.device2.ParsedPacket;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.CryptoUtils;
import com.bradavan.dtcloud.util.MessageCodec;
import com.bradavan.dtcloud.util.SignUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The rules the SDK's jobs rest on: signature, encryption, frames. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void setUp() {
        CloudJobsTest.initSdk();
    }

    @Test
    public void signatureIsMd5OfSortedNonEmptyFieldsAndKey() {
        // This is the well-known MD5 of "abc", so sign adds nothing to its input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc"));
        Map<String, String> p = new SetTimerSwitchRequest("7", "tk", "3", "").getParams();
        // Keys sorted with non-empty values joined by &, then &key= last. The empty fourth
        // argument leaves no field.
        assertEquals(SignUtils.sign("enterprise_id=21001&enterprise_pid=0&id=3&mac=" + p.get("mac") + "&platform=1&productId=10021&rtime="
                + p.get("rtime") + "&token=tk&uid=7&version=" + p.get("version") + "&key=jsqpz-sign-2017"), p.get("sign"));
    }

    @Test
    public void encryptionIsAes256CbcZeroIvBase64() throws Exception {
        // With a zero IV the same text always gives the same ciphertext, so it can be compared.
        assertEquals("wIuH6Qm28HZ27uCacv1+tw==", CryptoUtils.encrypt("13800000000"));
        // Non-ASCII text must survive the round trip through CloudServer.decrypt.
        assertEquals("密码 pass", CloudServer.decrypt(CryptoUtils.encrypt("密码 pass")));
    }

    static void assertChecksum(byte[] frame) {
        // The last byte is the byte sum of all others, wrapping on overflow.
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        assertEquals(sum, frame[frame.length - 1]);
    }

    @Test
    public void shortFrameReadBackByParsedPacket() {
        byte[] frame = ByteUtils.hexToBytes(MessageCodec.buildShortPacket("100f", "0102a0"));
        assertChecksum(frame);
        ParsedPacket p = new ParsedPacket("dtcloud/device/AABBCCDDEEFF", frame, 104);
        p.parse();
        assertEquals("AABBCCDDEEFF", p.mac);
        assertEquals("100f", p.msgType);
        assertEquals("0102a0", p.msgBody);
        // packLow equals the codec's latest sequence, so no frame may be built between building
        // and parsing.
        assertEquals(MessageCodec.sequence, p.packLow);

        // After 0x54 0x54 come six MAC bytes, then 000c, read as deviceId 12.
        byte[] head = {0x54, 0x54, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff, 0x00, 0x0c};
        byte[] raw = new byte[head.length + frame.length];
        System.arraycopy(head, 0, raw, 0, head.length);
        System.arraycopy(frame, 0, raw, head.length, frame.length);
        p = new ParsedPacket(raw, 102);
        p.parse();
        assertEquals("AABBCCDDEEFF", p.mac);
        assertEquals(12, p.deviceId);
        assertEquals("100f", p.msgType);
        assertEquals("0102a0", p.msgBody);
    }

    @Test
    public void longFrameReadBackByParsedPacket() {
        byte[] frame = ByteUtils.hexToBytes(MessageCodec.buildLongPacket("180a", "0304"));
        assertChecksum(frame);
        // The bytes '1', '0', '0' before the frame are read back as userName "100".
        byte[] head = {14, 1, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff, 0x00, 0x0c, 1, '1', '0', '0'};
        byte[] raw = new byte[head.length + frame.length];
        System.arraycopy(head, 0, raw, 0, head.length);
        System.arraycopy(frame, 0, raw, head.length, frame.length);
        ParsedPacket p = new ParsedPacket(raw, 101);
        p.parse();
        assertEquals("AABBCCDDEEFF", p.mac);
        assertEquals(12, p.deviceId);
        assertEquals("100", p.userName);
        assertEquals("180a", p.msgType);
        assertEquals("0304", p.msgBody);
    }
}
