/*
 * Broadcasts a fixed status query to UDP port 8090 every 5 seconds and passes every reply datagram
 * to DeviceDataReceiver.onUdpDeviceReport. The constructor opens one broadcast-enabled socket that
 * a send thread and a receive thread share. start launches both threads; stop flags them and
 * closes the socket. The request is a 13-byte header followed by the UTF-8 body, written into
 * buffer through out when the send thread begins. Each instance runs only once, because stop
 * discards its threads.
 */
package com.bradavan.dtcloud.device.search;

import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * 设备扫描器, 用来获取设备的状态信息
 *
 */
public class DeviceScanner {

    /**
     * 发送线程
     */
    private ScanSendThread sendThread;

    /**
     * 接收线程
     */
    private ScanReceiveThread receiveThread;

    /**
     * 默认的数据发送地址
     */
    private final String broadcastAddress = System.getProperty("lan.broadcast", "255.255.255.255");

    /**
     * 默认的Udp通信端口
     */
    private final int port = 8090;

    /**
     * 发送间隔, 毫秒
     */
    private final int sendInterval = 5000;

    /**
     * 协议头的长度, 固定值是13
     */
    private final int headerLength = 13;

    /**
     * 协议的版本号, 固定值是05
     */
    private short version = 5;

    /**
     * 协议体, 非加密
     */
    private String body = "cmd$1";

    /**
     * 协议类型, 单字节
     */
    private int type = 1;

    /**
     * 协议扩展
     */
    private int extend = 0;


    /**
     * Filled once by initPacketData on the send thread, then read through toByteArray for sending.
     */
    private ByteArrayOutputStream buffer;


    private DataOutputStream out;


    private InetAddress address;


    /**
     * Queries go out on this socket and the receive thread listens on it too.
     */
    private DatagramSocket socket;


    private final String tag = DeviceScanner.class.getSimpleName();


    public DeviceScanner() {
        // Any failure is only logged; fields set after the failing step stay null, and start and
        // stop skip the null ones.
        try {
            //assamble packet
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);

            //assamble broudAddress
            address = InetAddress.getByName(broadcastAddress);

            //init socket
            socket = new DatagramSocket();
            socket.setBroadcast(true);

            //init receive thread
            receiveThread = new ScanReceiveThread();
            sendThread = new ScanSendThread();

        } catch (Exception e) {
            Logger.debugLog(tag, "Init Error");
        }
    }

    /**
     * Only the send thread's run calls this; each call appends to buffer, so a second call would
     * add a second copy of the packet.
     */
    private void initPacketData() {
        try {
            writeHeader();
            writeBody();
        } catch (Exception e) {
            Logger.debugLog(tag, "Init PacketData Error");
        }
    }

    /**
     * Version (2 bytes), type (1), length (4), checksum (2) and extend (4) add up to headerLength,
     * 13.
     */
    private void writeHeader() throws IOException {
        writeVersion();
        writeType();
        writeLength();
        writeChecksum();
        writeExtend();
    }

    private void writeBody() throws IOException {
        byte[] bodyBytes = body.getBytes("utf-8");
        out.write(bodyBytes);
    }

    private void writeVersion() throws IOException {
        out.write(ByteUtils.shortToBytes(version));
    }

    private void writeLength() throws IOException {
        byte[] bodyBytes = body.getBytes("utf-8");
        // Header plus body: "cmd$1" is 5 UTF-8 bytes, so the field holds 18, which is also the
        // full packet size.
        int totalLength = bodyBytes.length + headerLength;
        byte[] buffer = ByteUtils.intToBytes(totalLength);
        out.write(buffer);
    }

    private void writeType() throws IOException {
        out.writeByte(type);
    }

    private void writeExtend() throws IOException {
        byte[] buffer = ByteUtils.intToBytes(extend);
        out.write(buffer);
    }

    private void writeChecksum() throws IOException {
        String checksum = ByteUtils.checksum(body, "utf-8");
        byte[] sumBytes = ByteUtils.hexToBytes(checksum);
        byte[] bytes = new byte[2];
        // Keeps at most the first two decoded checksum bytes and pads a shorter result with zeros,
        // so the field is always 2 bytes.
        for (int i = 0; i < sumBytes.length && i < 2; i++) {
            bytes[i] = sumBytes[i];
        }
        out.write(bytes);
    }

    /**
     * Synchronized with stop. A second start makes Thread.start throw IllegalThreadStateException,
     * which is caught and printed; after stop both threads are null and this does nothing.
     */
    public void start() {
        synchronized (this) {
            if (sendThread != null) {
                try {
                    sendThread.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (receiveThread != null) {
                try {
                    receiveThread.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flags are set before the socket closes. That way the receive thread, woken from
     * receive() by the resulting SocketException, sees stopped and exits. The send thread may
     * still sleep for up to 5 seconds before it notices.
     */
    public void stop() {
        synchronized (this) {
            if (receiveThread != null) {
                receiveThread.requestStop();
            }
            if (sendThread != null) {
                sendThread.requestStop();
            }
            if (socket != null) {
                socket.close();
            }
            receiveThread = null;
            sendThread = null;
            socket = null;
        }
    }

    /**
     * UDP发送线程, 用来发送指令
     *
     */
    class ScanSendThread extends Thread {

        private volatile boolean stopped = false;

        public ScanSendThread() {
            setName("DeviceScan-SendThread");
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            Logger.debugLog(tag, hashCode() + " DeviceScan Send Start; " + "broadAddress is " + ((address == null) ? "" : address.toString()));
            // The packet is built once here, when the thread starts, and the same bytes are sent
            // on every cycle.
            initPacketData();
            byte[] packetData = buffer.toByteArray();
            while (!stopped) {
                try {
                    DatagramPacket packet = new DatagramPacket(packetData, packetData.length, address, port);
                    socket.send(packet);
                    Logger.debugLog(tag, hashCode() + " DeviceScan Send Packet OK, body is " + body + ", length is " + packetData.length);
                    Thread.sleep(sendInterval);
                } catch (Throwable e) {
                    Logger.debugLog(tag, hashCode() + " DeviceScan Send Packet Error: " + e.toString());
                    try {
                        // Sleeping after a failure as well keeps a lasting error from spinning the
                        // loop.
                        Thread.sleep(sendInterval);
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            }
            Logger.debugLog(tag, hashCode() + " DeviceScan Send Stop");
        }
    }

    /**
     * UDP接收线程, 用来接收设备上报的信息
     *
     */
    class ScanReceiveThread extends Thread {

        private volatile boolean stopped = false;

        public ScanReceiveThread() {
            setName("DeviceScan-ReceiveThread");
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {

            Logger.debugLog(tag, hashCode() + " DeviceScan Receive Start");

            while (!stopped) {
                try {
                    // Datagrams longer than 1024 bytes are cut off at 1024.
                    DatagramPacket inPacket =
                            new DatagramPacket(new byte[1024], 1024);

                    socket.receive(inPacket);
                    // Checked again after receive so a datagram that arrives while stop runs is
                    // dropped.
                    if (!stopped) {
                        //解析数据
                        LogTracker logTrackingObject =
                                new LogTracker(tag);
                        // getData returns the whole 1024-byte array, so it is cut to the received
                        // length before being passed on.
                        byte[] data = Arrays.copyOf(inPacket.getData(), inPacket.getLength());
                        DeviceDataReceiver.getInstance().onUdpDeviceReport(data, logTrackingObject);
                        logTrackingObject.flush();
                    } else {
                        break;
                    }
                } catch (Throwable e) {
                    // Errors are logged and the loop goes on until stopped is set.
                    Logger.debugLog(tag, hashCode() + " DeviceScan Receive Packet Error : " + e.toString());
                }
            }

            Logger.debugLog(tag, hashCode() + " DeviceScan Receive Stop");

        }
    }
}
