/*
 * Decodes one device reply datagram. parse reads a 13-byte header from the stream given to the
 * constructor: a 2-byte protocol type, a 1-byte version, a 4-byte total length, a 2-byte checksum
 * and a 4-byte extend. It then reads the body, logs every field through the LogTracker and sets
 * mode and state from PacketBase. parseDeviceInfo is a separate step that turns a body of
 * key$value pairs joined by & into a DeviceBasicInfo. parse must run first because only parse
 * fills body, and it consumes the stream, so each instance parses once.
 */
package com.bradavan.dtcloud.device.packet;

import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogTracker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UdpReceivePacket extends PacketBase {

    /**
     * Nothing here assigns it, so it stays false and the type, total length and extend fields are
     * decoded through ByteUtils instead of DataInputStream's own reads.
     */
    private boolean bigEndian = false;

    private String tag = "UdpReceivePacket";

    private DataInputStream stream;

    private LogTracker log;

    public int version = 1;

    public int totalLength;

    public int protocolType;

    public int extend = 0;

    public String checksum;

    public byte[] body;

    public UdpReceivePacket(byte[] dataStream, LogTracker logObject) {
        stream = new DataInputStream(new ByteArrayInputStream(dataStream));
        log = logObject;
    }


    private int readProtocolType(DataInputStream is) throws IOException {
        int type;
        if (bigEndian) {
            type = is.readUnsignedShort();
        } else {
            type = readShort(is);
        }
        return type;
    }

    /**
     * Relies on ByteArrayInputStream.read handing over every byte still available; parse checks
     * the body length against available() first, so the whole body is read.
     */
    private byte[] readBytes(DataInputStream is, int length) throws IOException {
        byte[] buffer = new byte[length];
        is.read(buffer, 0, length);
        return buffer;
    }

    private short readShort(DataInputStream is) throws IOException {
        byte[] bytes = new byte[2];
        is.read(bytes);
        return ByteUtils.bytesToShort(bytes);
    }

    private int readInt(DataInputStream is) throws IOException {
        int value;
        if (bigEndian) {
            value = is.readInt();
        } else {
            value = readIntBytes(is);
        }
        return value;
    }

    private int readIntBytes(DataInputStream is) throws IOException {
        byte[] bytes = new byte[4];
        is.read(bytes);
        return ByteUtils.bytesToInt(bytes);
    }

    private int readVersion(DataInputStream is) throws IOException {
        return is.readUnsignedByte();
    }

    /**
     * 解析设备信息
     */
    public DeviceBasicInfo parseDeviceInfo(byte[] bodyBytes) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        String[] keyValues = new String(bodyBytes, "utf-8").split("&");
        DeviceBasicInfo deviceBasicInfo = new DeviceBasicInfo();
        for (String s : keyValues) {
            // The limit of -1 keeps empty trailing values, so "type$" gives an empty type while a
            // bare "type" gives one element and is stored as "null"; the other keys need a $ or
            // index [1] throws out of this method.
            String[] keyValueArray = s.split("\\$", -1);
            if (keyValueArray[0].trim().equalsIgnoreCase("ip")) {//Ip
                sb.append("--ip=" + keyValueArray[1]);
                deviceBasicInfo.setModuleIp(keyValueArray[1]);
            } else if (keyValueArray[0].trim().equalsIgnoreCase("mac")) {//mac
                deviceBasicInfo.setMac(keyValueArray[1]);
                sb.append("--mac=" + keyValueArray[1]);
            } else if (keyValueArray[0].trim().equalsIgnoreCase("k2")) {//state
                // A value that is not a number is printed and skipped, so the state keeps whatever
                // value DeviceBasicInfo starts with.
                try {
                    deviceBasicInfo.setState(Integer.valueOf(keyValueArray[1]).intValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                sb.append("--state=" + keyValueArray[1]);
            } else if (keyValueArray[0].trim().equalsIgnoreCase("type")) {//type
                if (keyValueArray.length > 1) {
                    deviceBasicInfo.setType(keyValueArray[1]);
                    sb.append("--type=" + keyValueArray[1]);
                } else {
                    deviceBasicInfo.setType("null");
                    sb.append("--type=null");
                }
            } else if (keyValueArray[0].trim().equalsIgnoreCase("k6")) {//cmuser
                deviceBasicInfo.setCmdUser(keyValueArray[1]);
                sb.append("--cmdUser=" + keyValueArray[1]);
            } else if (keyValueArray[0].trim().equalsIgnoreCase("k10")) {//firmwareResult
                try {
                    deviceBasicInfo.setFirmwareResult(Integer.valueOf(keyValueArray[1]).intValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                sb.append("--firmwareResult=" + keyValueArray[1]);
            }
        }
        // Never null; unknown keys are ignored and absent keys leave their fields unset.
        return deviceBasicInfo;
    }

    public void parse() throws IOException {
        StringBuffer sb = new StringBuffer();
        protocolType = readProtocolType(stream);
        sb.append("--protocolType=" + protocolType);
        // Only types 9 and 0xE set mode; any other type leaves mode at 0 and state at 100.
        if (protocolType == 0x9) {
            mode = 1;
        } else if (protocolType == 0xE) {
            mode = 2;
        }
        version = readVersion(stream);
        sb.append("--version=" + version);
        totalLength = readInt(stream);
        sb.append("--totalLength=" + totalLength);
        byte[] sumbytes = readBytes(stream, 2);
        checksum = ByteUtils.bytesToHex(sumbytes);
        sb.append("--checksum=" + checksum);
        extend = readInt(stream);
        sb.append("--extend=" + extend);

        // The header is 2+1+4+2+4 = 13 bytes, so a totalLength of 20 means a 7-byte body; a length
        // under 13 or longer than the bytes left is rejected here.
        int bodyLength = totalLength - 13;
        sb.append("--bodyLength=" + bodyLength);
        if (bodyLength < 0 || bodyLength > stream.available()) {
            throw new IOException("Invalid body length: " + bodyLength);
        }
        body = readBytes(stream, bodyLength);

        String bodyStr;
        // 0xE bodies are logged as hex, other bodies are decoded with the platform charset.
        if (protocolType == 0xE) {
            bodyStr = ByteUtils.bytesToHex(body);
        } else {
            bodyStr = new String(body);
        }
        sb.append("--bodyStr=" + bodyStr);
        log.append(sb.toString());

        if (mode == 2) {
            // Needs at least two body bytes; a shorter body throws ArrayIndexOutOfBoundsException.
            if (body[0] == 0x54 && body[1] == 0x54) {
                state = 102;
            } else {
                state = 101;
            }
        }
    }

}
