/*
 * Searches for the devices bound to one cmd user. The constructor appends that user to the body
 * "cmd$3&user$", builds the request packet once and opens a socket. start then launches a thread
 * that sends the packet to the broadcast address on port 8090 every 2 seconds, and a thread that
 * handles replies. Each reply goes through UdpReceivePacket.parse and parseDeviceInfo, then to the
 * callback from setCallback and to DeviceDataReceiver.reportDeviceUpdate. stop flags both threads
 * and closes the shared socket, and the instance cannot start again.
 */
package com.bradavan.dtcloud.device.search;

import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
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
 * 扫描指定cmd用户的设备
 *
 */
public class DeviceSearcher {

    /**
     * 发送线程
     */
    private SearchSendThread sendThread;

    /**
     * 接收线程
     */
    private SearchReceiveThread receiveThread;

    /**
     * 设备搜索回调函数
     */
    private DeviceSearchCallback callback;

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
    private final int sendInterval = 2000;

    /**
     * 协议头的长度, 固定值是13
     */
    private final int headerLength = 13;

    /**
     * 协议的版本号, 固定值是08
     */
    private short version = 8;

    /**
     * 协议体, 非加密
     */
    private String body = "cmd$3&user$";

    /**
     * 协议类型, 单字节
     */
    private int type = 1;

    /**
     * 协议扩展
     */
    private int extend = 0;


    private ByteArrayOutputStream buffer;


    private DataOutputStream out;


    private InetAddress address;


    private DatagramSocket socket;


    private final String tag = DeviceSearcher.class.getSimpleName();


    /**
     * A null cmdUser becomes the text "null" through string concatenation. With cmdUser "ab" the
     * body is "cmd$3&user$ab", 13 UTF-8 bytes, so the length field holds 26.
     */
    public DeviceSearcher(String cmdUser) {
        // Failures are only logged; fields assigned after the failing step stay null, and start
        // and stop skip the null ones.
        try {
            //assamble packet body
            body += cmdUser;

            //assamble packet
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);

            //assamble broudAddress
            address = InetAddress.getByName(broadcastAddress);
            // Built before the threads exist, so the send thread finds a finished packet. An error
            // inside is logged by initPacketData and leaves buffer with whatever had been written
            // before it.
            initPacketData();

            //init socket
            socket = new DatagramSocket();

            //init receive thread
            receiveThread = new SearchReceiveThread();
            sendThread = new SearchSendThread();

        } catch (Exception e) {
            Logger.debugLog(tag, "Init Error");
        }
    }

    /**
     * Called once, from the constructor; another call would append a second copy of the packet to
     * buffer.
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
        // Counts header plus body, so it matches the size of the whole packet that buffer ends up
        // holding.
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
     * A second call makes Thread.start throw IllegalThreadStateException, which is caught and
     * printed; after stop both threads are null and this does nothing.
     */
    public void start() {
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

    /**
     * The receive thread reads this for every reply, so replies that arrive before it is set go
     * only to reportDeviceUpdate.
     */
    public void setCallback(DeviceSearchCallback callback) {
        this.callback = callback;
    }

    /**
     * The flags are set before the socket closes. That way the receive thread, woken from
     * receive() by the SocketException, sees stopped and exits. The send thread may still sleep
     * for up to 2 seconds before it notices.
     */
    public void stop() {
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

    /**
     * UDP发送线程, 用来发送指令
     *
     */
    class SearchSendThread extends Thread {

        private volatile boolean stopped = false;

        public SearchSendThread() {
            setName("DeviceSearch-SendThread");
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            // The packet was assembled in the constructor; the same bytes are sent on every
            // 2-second cycle.
            byte[] packetData = buffer.toByteArray();
            while (!stopped) {
                try {
                    DatagramPacket packet = new DatagramPacket(packetData, packetData.length, address, port);
                    socket.send(packet);
                    Logger.debugLog(tag, "Send Packet OK, body is " + body + ", data length is " + packetData.length);
                    Thread.sleep(sendInterval);
                } catch (Exception e) {
                    Logger.debugLog(tag, "Send Packet Error ");
                    try {
                        Thread.sleep(sendInterval);
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * UDP接收线程, 用来接收设备上报的信息
     *
     */
    class SearchReceiveThread extends Thread {

        private volatile boolean stopped = false;

        public SearchReceiveThread() {
            setName("DeviceSearch-ReceiveThread");
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            DatagramPacket inPacket = null;
            while (!stopped) {
                try {
                    // A new 1024-byte buffer for each receive. Longer datagrams are cut off, and
                    // inPacket keeps the last buffer for the error log.
                    inPacket = new DatagramPacket(new byte[1024], 1024);

                    socket.receive(inPacket);
                    if (!stopped) {
                        //解析数据
                        LogTracker logTrackingObject = new LogTracker(tag);
                        byte[] data = Arrays.copyOf(inPacket.getData(), inPacket.getLength());
                        UdpReceivePacket receivePacket = new UdpReceivePacket(data, logTrackingObject);
                        // Must run before parseDeviceInfo because it fills body. A bad header
                        // throws here, which skips the callback, the log flush and the report for
                        // this datagram.
                        receivePacket.parse();
                        DeviceBasicInfo deviceBasicInfo = receivePacket.parseDeviceInfo(receivePacket.body);
                        // parseDeviceInfo never returns null, so with a callback set it runs for
                        // every reply that parses.
                        if (deviceBasicInfo != null) {
                            if (callback != null) {
                                callback.onDeviceFound(deviceBasicInfo);
                            }
                        }
                        logTrackingObject.flush();
                        // Runs after the callback and after the log flush, with the same
                        // DeviceBasicInfo object.
                        DeviceDataReceiver.getInstance().reportDeviceUpdate(deviceBasicInfo);
                    } else {
                        break;
                    }

                } catch (Throwable e) {
                    // Logs the whole 1024-byte backing array in hex, not just the bytes received,
                    // along with the error.
                    if (inPacket != null && inPacket.getData() != null) {
                        byte[] data = inPacket.getData();
                        String dataHex = ByteUtils.bytesToHex(data);
                        Logger.debugLog(tag, "DeviceSearch Packet Reciver data is " + dataHex + ", Error : " + e.toString());
                    } else {
                        Logger.debugLog(tag, "DeviceSearch Packet Reciver data is null, Error : " + e.toString());
                    }
                }
            }
        }
    }
}
