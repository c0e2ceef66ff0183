package com.bradavan.dtcloud.device.packet;

public class BasicPacket extends PacketBase {

    public byte[] data;

    public BasicPacket(byte[] data) {
        this.data = data;
    }

    public void parse() {
        if (data[0] == 0x6B) {
            // Body starts with 'k'
            mode = 1;
        } else {
            // State depends on the first two bytes
            mode = 2;
            if (data[0] == 0x54 && data[1] == 0x54) {
                state = 102;
            } else {
                state = 101;
            }
        }
    }

}
