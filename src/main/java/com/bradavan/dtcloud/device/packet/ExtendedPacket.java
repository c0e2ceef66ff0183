/*
 * Sorts a raw packet by its leading bytes. A first byte of 0x6B gives kind 1, or kind 3 when the
 * text starts with "k0$6". Any other first byte gives kind 2, with state 102 to 104 picked from
 * the first two bytes, or 101 if none match.
 */
package com.bradavan.dtcloud.device.packet;

public class ExtendedPacket extends PacketBase {

    public int kind;

    public byte[] data;

    public ExtendedPacket(byte[] data) {
        this.data = data;
    }

    public void parse() {
        if (data[0] == 0x6B) {
            // Body starts with 'k'
            kind = 1;
            if (new String(data).startsWith("k0$6")) {
                kind = 3;
            }
        } else {
            // State depends on the first two bytes
            kind = 2;
            if (data[0] == 0x54 && data[1] == 0x54) {
                state = 102;
            } else if (data[0] == 0x54 && data[1] == 0x47) {
                state = 103;
            } else if (data[0] == -18 && data[1] == -18) {
                // Java bytes are signed, so -18 is the byte 0xEE.
                state = 104;
            } else {
                state = 101;
            }
        }
    }
}
