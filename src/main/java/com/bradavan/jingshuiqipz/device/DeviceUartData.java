/*
 * Splits a raw UART frame held in uartData into fields; parseData must be called before the other
 * fields are set, and the checksum byte is stored but not checked.
 */
package com.bradavan.jingshuiqipz.device;

import com.bradavan.jingshuiqipz.utils.BinaryUtils;

import java.util.Arrays;

public class DeviceUartData {

    public byte[] uartData;

    public int packVersion, packSource, packNumber;
    public String msgTypeHex, msgBodyHex;

    public byte checksum; //校验和

    public DeviceUartData(byte[] data) {
        this.uartData = data;
    }

    public void parseData() {
        byte[] packDes = Arrays.copyOfRange(uartData, 2, 4);
        byte[] msgType = Arrays.copyOfRange(uartData, 12, 14);
        // The frame needs at least 17 bytes or this throws; with exactly 17 bytes the body is
        // empty.
        byte[] msgBody = Arrays.copyOfRange(uartData, 16, uartData.length - 1);
        this.checksum = uartData[uartData.length - 1];

        String packDesHex = BinaryUtils.bytesToHexString(packDes);
        // A parse failure is only printed, so packVersion, packSource and packNumber keep earlier
        // values, zero on a first call.
        try {
            packVersion = Integer.valueOf(packDesHex.substring(0, 1), 16);
            packSource = Integer.valueOf(packDesHex.substring(1, 2), 16);
            packNumber = Integer.valueOf(packDesHex.substring(2, 4), 16);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        msgTypeHex = BinaryUtils.bytesToHexString(msgType);
        msgBodyHex = BinaryUtils.bytesToHexString(msgBody);

        // Both hex strings are upper-cased, whatever case the helper returns.
        msgTypeHex = msgTypeHex.toUpperCase();
        msgBodyHex = msgBodyHex.toUpperCase();

    }

}
