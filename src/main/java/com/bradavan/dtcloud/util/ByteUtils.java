package com.bradavan.dtcloud.util;

import java.io.UnsupportedEncodingException;

/**
 * 字节与十六进制转换；多字节数值为小端序
 */
public class ByteUtils {

    /**
     * Each pair of chars is parsed base 16, and a trailing odd char is ignored. Example: "0aff"
     * gives {0x0a, 0xff}.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes 0xff print as "ff" instead of a sign-extended int.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] shortToBytes(short value) {
        // Little-endian: 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short bytesToShort(byte[] bytes) {
        // Only bytes[0] and bytes[1] are read.
        return (short) ((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /**
     * 16 位累加和，按小端序给出十六进制
     */
    public static String checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        // The sum is cut to 16 bits with the low byte first. A total of 0x1234 gives "3412".
        return bytesToHex(shortToBytes((short) sum));
    }

    public static String checksum(String text, String charset) throws UnsupportedEncodingException {
        return checksum(text.getBytes(charset));
    }

    /**
     * 十六进制串所表示字节的累加和（取低 8 位）
     */
    public static byte checksum(String hex) {
        int sum = 0;
        for (byte b : hexToBytes(hex)) {
            // Bytes add as signed values, but the low 8 bits match the unsigned sum. Example:
            // "ff01" gives 0x00.
            sum += b;
        }
        return (byte) sum;
    }
}
