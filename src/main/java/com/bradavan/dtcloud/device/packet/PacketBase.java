package com.bradavan.dtcloud.device.packet;

public class PacketBase {

    /**
     * 数据格式, 解析前为0, 解析后为1或2
     */
    public int mode = 0;

    /**
     * 设备数据类型, 解析前为100, 解析后为101到104
     */
    public int state = 100;

}
