/*
 * Decodes one device frame into header fields and a command section whose layout depends on
 * protocolVersion. Callers construct it and then call parse(); until then, and for any version
 * other than 101 to 104, the public fields keep their defaults. In every layout the last byte of
 * content is the checksum, and the body runs up to it. msgType and msgBody are hex strings of
 * their byte slices, and DeviceDataFilter reads the fields directly after parsing.
 */
package com.bradavan.dtcloud.device2;

import com.bradavan.dtcloud.util.ByteUtils;

import java.util.Arrays;

public class ParsedPacket {
    // 头部数据
    public byte[] frame;
    // 长度
    public int length;
    // 标志
    public int flag = 0;
    // mac
    public String mac;
    // 子类型
    public int subType = 0;
    // 用户名称
    public String userName;
    // 设备的类型
    public int deviceId = 0;
    // 包描述高位
    public int packHigh = 0;
    // 包描述中位
    public int packMid = 0;
    // 包描述低位
    public int packLow = 0;
    // 命令类型
    public String msgType;
    // 数据（十六进制）
    public String msgBody;
    // 数据
    public byte[] body;
    // checksum
    public byte checksum;
    // 原始数据
    public byte[] rawData;
    // 数据体内容
    public byte[] content;

    // 消息主题
    public String topic;
    public int protocolVersion = 101;

    public ParsedPacket(String topic, byte[] rawData, int protocolVersion) {
        this.topic = topic;
        this.rawData = rawData;
        this.protocolVersion = protocolVersion;
    }

    public ParsedPacket(byte[] rawData, int protocolVersion) {
        this.rawData = rawData;
        this.protocolVersion = protocolVersion;
    }

    public void parse() {
        if (this.protocolVersion == 101) {
            parseV101();
        } else if (this.protocolVersion == 102) {
            parseV102();
        } else if (this.protocolVersion == 103) {
            parseV103();
        } else if (this.protocolVersion == 104) {
            parseV104();
        }
    }

    public void parseV101() {
        // 第一个字节为头部长度
        length = rawData[0];

        // 头部数据
        frame = Arrays.copyOf(rawData, length);

        // 标志（1字节）
        flag = frame[1];
        // 设备mac(6字节)
        byte[] rawMac = Arrays.copyOfRange(frame, 2, 8);
        mac = ByteUtils.bytesToHex(rawMac);
        mac = mac.toUpperCase();

        // 设备类型deviceId
        byte[] rawDeviceId = new byte[]{0x00, 0x00, 0x00, 0x00};
        rawDeviceId[1] = frame[8];
        rawDeviceId[0] = frame[9];
        deviceId = ByteUtils.bytesToInt(rawDeviceId);

        // 子类型为0x02时不解析数据体
        subType = frame[10];
        byte[] rawUserName = Arrays.copyOfRange(frame, 11, length);
        userName = new String(rawUserName);

        // When subType is 2, content, msgType and body stay null. Otherwise content needs at least
        // 17 bytes, since the command sits at offsets 12 and 13 and the body starts at 16. A
        // 20-byte content therefore gives a 3-byte body at 16 to 18 and the checksum at 19.
        if (subType != 0x02) {
            // 传输数据体内容
            content = Arrays.copyOfRange(rawData, length, rawData.length);
            // 包描述
            byte[] packDes = Arrays.copyOfRange(content, 2, 4);

            // 获取数据包的命令
            byte[] msgType = Arrays.copyOfRange(content, 12, 14);

            // 获取处理后面带的数据
            body = Arrays.copyOfRange(content, 16, content.length - 1);

            // device id 501 小端模式
            if (deviceId == 501) {
                // Device 501 sends the descriptor and command little-endian, so each pair is
                // swapped; command bytes 01 78 then read as 7801.
                byte tem = packDes[0];
                packDes[0] = packDes[1];
                packDes[1] = tem;
                tem = msgType[0];
                msgType[0] = msgType[1];
                msgType[1] = tem;
            }

            // checksum
            checksum = content[content.length - 1];

            String packDesHex = ByteUtils.bytesToHex(packDes);

            try {
                // The four hex digits split into high nibble, middle nibble and low byte, so
                // descriptor 3A05 gives packHigh 3, packMid 10 and packLow 5. A parse failure is
                // printed and leaves the fields at 0.
                packHigh = Integer.valueOf(packDesHex.substring(0, 1), 16);
                packMid = Integer.valueOf(packDesHex.substring(1, 2), 16);
                packLow = Integer.valueOf(packDesHex.substring(2, 4), 16);

            } catch (Throwable e) {
                e.printStackTrace();
            }

            this.msgType = ByteUtils.bytesToHex(msgType);
            msgBody = ByteUtils.bytesToHex(body);
        }
    }

    /**
     * Bytes 0 and 1 are skipped, and bytes 2 to 9 hold a 6-byte mac and a 2-byte device id.
     * Content starts at 10, with a one-byte descriptor at offset 4 feeding only packLow, the
     * command at 5 and 6, and the body from 7. Content therefore needs at least 8 bytes, and flag,
     * subType and userName are not set.
     */
    public void parseV102() {
        // 头部数据
        length = 8;
        frame = Arrays.copyOfRange(rawData, 2, 10);
        byte[] rawMac = Arrays.copyOfRange(frame, 0, 6);
        mac = ByteUtils.bytesToHex(rawMac);
        mac = mac.toUpperCase();

        // 设备类型deviceId
        byte[] rawDeviceId = new byte[]{0x00, 0x00, 0x00, 0x00};
        rawDeviceId[1] = frame[6];
        rawDeviceId[0] = frame[7];
        deviceId = ByteUtils.bytesToInt(rawDeviceId);

        content = Arrays.copyOfRange(rawData, 10, rawData.length);

        // 包描述
        byte[] packDes = Arrays.copyOfRange(content, 4, 5);

        // 获取数据包的命令
        byte[] msgType = Arrays.copyOfRange(content, 5, 7);

        // 获取处理后面带的数据
        body = Arrays.copyOfRange(content, 7, content.length - 1);

        // checksum
        checksum = content[content.length - 1];

        String packDesHex = ByteUtils.bytesToHex(packDes);

        try {
            packLow = Integer.valueOf(packDesHex.substring(0, 2), 16);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.msgType = ByteUtils.bytesToHex(msgType);
        msgBody = ByteUtils.bytesToHex(body);
    }

    /**
     * Byte 2 is the model type that DeviceDataFilter already checked. Bytes 3 to 12 hold the
     * device id and then an 8-byte mac, and content starts at 13 with the same command layout as
     * version 102.
     */
    public void parseV103() {
        length = 8;
        // 获取设备类型
        int modelType = Arrays.copyOfRange(rawData, 2, 3)[0] & 0xff;

        // 头部数据
        frame = Arrays.copyOfRange(rawData, 3, 13);

        // 设备类型deviceId
        byte[] rawDeviceId = new byte[]{0x00, 0x00, 0x00, 0x00};
        rawDeviceId[1] = frame[0];
        rawDeviceId[0] = frame[1];
        deviceId = ByteUtils.bytesToInt(rawDeviceId);

        byte[] rawMac = Arrays.copyOfRange(frame, 2, 10);
        mac = ByteUtils.bytesToHex(rawMac);
        mac = mac.toUpperCase();
        // The 8 mac bytes give 16 hex characters, and the last one is dropped, leaving 15.
        mac = mac.substring(0, mac.length() - 1);

        content = Arrays.copyOfRange(rawData, 13, rawData.length);

        // 包描述
        byte[] packDes = Arrays.copyOfRange(content, 4, 5);

        // 获取数据包的命令
        byte[] msgType = Arrays.copyOfRange(content, 5, 7);

        // 获取处理后面带的数据
        body = Arrays.copyOfRange(content, 7, content.length - 1);

        // checksum
        checksum = content[content.length - 1];

        String packDesHex = ByteUtils.bytesToHex(packDes);

        try {
            packLow = Integer.valueOf(packDesHex.substring(0, 2), 16);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.msgType = ByteUtils.bytesToHex(msgType);
        msgBody = ByteUtils.bytesToHex(body);
    }

    /**
     * Needs the topic constructor, since the mac comes from the topic, and a null topic throws.
     * The whole payload is content, using the version 102 command layout.
     */
    public void parseV104() {
        // 从主题的最后一段获取mac
        String[] topicLevels = this.topic.split("/");
        // split drops trailing empty strings, so topic a/b/ABC1 and a/b/ABC1/ both give ABC1;
        // unlike the other versions, the mac is not uppercased here.
        mac = topicLevels[topicLevels.length - 1];

        content = rawData;
        // 包描述
        byte[] packDes = Arrays.copyOfRange(content, 4, 5);

        // 获取数据包的命令
        byte[] msgType = Arrays.copyOfRange(content, 5, 7);

        // 获取处理后面带的数据
        body = Arrays.copyOfRange(content, 7, content.length - 1);
        // checksum
        checksum = content[content.length - 1];

        String packDesHex = ByteUtils.bytesToHex(packDes);

        try {
            packLow = Integer.valueOf(packDesHex.substring(0, 2), 16);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.msgType = ByteUtils.bytesToHex(msgType);
        msgBody = ByteUtils.bytesToHex(body);
    }
}
