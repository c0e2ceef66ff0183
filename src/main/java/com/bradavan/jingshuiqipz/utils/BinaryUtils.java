/*
 * Converts between byte arrays, hex strings and bit strings, and sums the bytes of a hex string
 * into a one-byte checksum.
 */
package com.bradavan.jingshuiqipz.utils;

public class BinaryUtils {
    /** bytes[0] is the lowest byte */
    public static int byteArray2Int(byte[] bytes) {
        int value = 0;
        // Reads at most the first 4 bytes, from the highest index down, so the byte read last ends
        // up lowest. For example, {0x34, 0x12} gives 0x1234 = 4660. An empty array gives 0, and 4
        // bytes whose last byte has its top bit set give a negative int.
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes the byte an int from 0 to 255, so -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** the sum of the bytes of a hex string, modulo 256 */
    public static byte byteCheckSum(String hex) {
        int sum = 0;
        // Reads pairs from left to right and ignores an odd final digit. For example, "ff01" sums
        // to 256 and casts to 0, and "ff0" sums to 255 and casts to -1.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return (byte) sum;
    }

    /** each hex digit as 4 bits */
    public static String hexString2binaryString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (char c : hex.toCharArray()) {
            String bits = Integer.toBinaryString(Character.digit(c, 16));
            // Pads each digit to four bits: 'a' gives 1010, and '3' gives 11, which becomes 0011.
            // A non-hex character gives digit -1, whose 32-bit string is longer than the pad, so
            // substring throws.
            sb.append("0000".substring(bits.length())).append(bits);
        }
        return sb.toString();
    }
}
