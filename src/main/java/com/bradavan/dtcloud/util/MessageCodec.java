package com.bradavan.dtcloud.util;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.config.DefaultValues;

/**
 * Builds hex-string packets; the short form starts with "EEEE" and the long form with "AA", and
 * both end with a one-byte checksum.
 */
public class MessageCodec {

    public static int sequence = 0;
    private static String sourceId = "1000";
    private static String targetId = "00000000";
    private static String deviceMac = "00000000";

    public static String buildShortPacket(String msgType, String msgBody) {
        if (msgBody == null) {
            msgBody = "";
        }
        // Incremented before use, so the first packet carries 01; after 0xFF it wraps to 0 and
        // stays within one byte.
        sequence++;
        if (sequence > 0xFF) {
            sequence = 0;
        }
        // Sequence is at most 0xFF, so padding to even length always gives two digits, e.g. 5 ->
        // "05".
        String pkgSnStr = Integer.toHexString(sequence);
        if (pkgSnStr.length() % 2 != 0) {
            pkgSnStr = "0" + pkgSnStr;
        }
        // Byte count of the whole packet: 7 header bytes plus 1 checksum byte plus the body; an
        // empty body gives 8 -> "0008".
        int length = msgBody.length() / 2 + 8;
        String lengthStr = Integer.toHexString(length);
        // Left-pads to four hex digits; a longer value keeps only its last four.
        if (lengthStr.length() != 4) {
            lengthStr = "0000" + lengthStr;
            lengthStr = lengthStr.substring(lengthStr.length() - 4);
        }
        if (msgType.length() != 4) {
            msgType = "0000" + msgType;
            msgType = msgType.substring(msgType.length() - 4);
        }
        StringBuilder dataSb = new StringBuilder();
        dataSb.append("EEEE").append(lengthStr).append(pkgSnStr).append(msgType)
                .append(msgBody);
        // toHexString sign-extends a negative byte (0x9A -> "ffffff9a"), so only the last two
        // digits are kept, and 0..15 get a leading 0.
        byte checkSumByte = ByteUtils.checksum(dataSb.toString());
        String checkSumHex = Integer.toHexString(checkSumByte);
        if (checkSumHex.length() < 2) {
            dataSb.append("0");
            dataSb.append(checkSumHex);
        } else {
            dataSb.append(checkSumHex.substring(checkSumHex.length() - 2));
        }
        return dataSb.toString();
    }

    public static byte[] buildStatusRequest() {
        String msg = buildShortPacket("7001", "");
        return ByteUtils.hexToBytes(msg);
    }

    /**
     * Layout: 'T','T', a length byte, the uid bytes, then 1. The length byte counts itself and the
     * trailing 1, so a 5-byte uid gives 7.
     */
    public static byte[] wrapWithUserInfo(byte[] msg) {
        byte[] data;
        byte[] uidBytes = UserManager.getUid().getBytes();
        int uidLength = uidBytes.length;
        byte[] userInfoBytes = new byte[1 + uidLength + 1];
        // Cast to byte, so a length above 127 reads as negative and one above 255 wraps.
        userInfoBytes[0] = (byte) userInfoBytes.length;
        System.arraycopy(uidBytes, 0, userInfoBytes, 1, uidLength);
        userInfoBytes[userInfoBytes.length - 1] = 1;

        data = new byte[2 + userInfoBytes.length + msg.length];
        data[0] = 'T'; // 0x54
        data[1] = 'T';
        System.arraycopy(userInfoBytes, 0, data, 2, userInfoBytes.length);
        System.arraycopy(msg, 0, data, 2 + userInfoBytes.length, msg.length);
        return data;
    }

    /**
     * msgBody must not be null here, unlike buildShortPacket. 17 = "AA" 1 + length 1 + sourceId 2
     * + targetId 4 + deviceMac 4 + type 2 + "0000" 2 + checksum 1.
     */
    public static String buildLongPacket(String msgType, String msgBody) {
        int length = msgBody.length() / 2 + 17;
        String lengthStr = Integer.toHexString(length);
        // Padded only to even length, so a length above 0xFF takes two bytes instead of one.
        if (lengthStr.length() % 2 != 0) {
            lengthStr = "0" + lengthStr;
        }
        if (msgType.length() != 4) {
            msgType = "0000" + msgType;
            msgType = msgType.substring(msgType.length() - 4);
        }
        StringBuilder dataSb = new StringBuilder();
        dataSb.append("AA").append(lengthStr).append(sourceId).append(targetId).append(
                deviceMac).append(msgType).append("0000")
                .append(msgBody);
        byte checkSumByte = ByteUtils.checksum(dataSb.toString());
        String checkSumHex = Integer.toHexString(checkSumByte);
        if (checkSumHex.length() < 2) {
            dataSb.append("0");
            dataSb.append(checkSumHex);
        } else {
            dataSb.append(checkSumHex.substring(checkSumHex.length() - 2));
        }
        return dataSb.toString();
    }

    public static byte[] buildControlRequest() {
        String msg = buildShortPacket("7002", "");
        return ByteUtils.hexToBytes(msg);
    }

    /**
     * Prefix is ASCII hex text, not raw bytes: uid "ab" gives "04" + "01" + "6162", i.e. the 8
     * characters "04016162".
     */
    public static byte[] wrapWithUid(byte[] msg) {
        byte[] data;

        byte[] uidBytes = DefaultValues.uid.getBytes();
        int userInfoLength = uidBytes.length + 2;
        String lengthHex = "00" + Integer.toHexString(userInfoLength);
        String lengthByteHex = lengthHex.substring(lengthHex.length() - 2);
        String uidHex = ByteUtils.bytesToHex(uidBytes);
        byte[] userInfoBytes = (lengthByteHex + "01" + uidHex)
                .getBytes();
        int userInfoBytesLength = userInfoBytes.length;

        data = new byte[userInfoBytesLength + msg.length];
        System.arraycopy(userInfoBytes, 0, data, 0, userInfoBytes.length);
        System.arraycopy(msg, 0, data, userInfoBytesLength, msg.length);

        return data;
    }
}
