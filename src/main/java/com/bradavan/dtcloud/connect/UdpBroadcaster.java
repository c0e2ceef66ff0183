/*
 * Repeatedly broadcasts one fixed discovery packet over UDP and turns the replies into device info
 * for a callback. The constructor builds the packet once into packetBuffer and opens a single
 * socket that both threads share. The packet is a header (version, one type byte, total length, a
 * two-byte checksum, sequence) followed by the UTF-8 text "cmd$2&user$" plus the user id. start
 * launches SendThread, which resends those bytes every two seconds to the broadcast address on
 * port 8090. It also launches ReceiveThread, which reads datagrams on the same socket, parses them
 * and passes each device found to the callback. stop flags both threads, closes the socket and
 * clears the thread fields, so a later start does nothing.
 */
package com.bradavan.dtcloud.connect;

import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * udp广播包发送器. 向路由器的广播地址发送UDP广播包，并监听收到的UDP广播包.
 * Usage: 
 * UdpBroadcaster broadcaster = new UdpBroadcaster(user);
 * broadcaster.setCallback(callback);
 * broadcaster.start();
 * 
 * broadcaster.stop();
 *
 */
public class UdpBroadcaster {

    private final String logTag = UdpBroadcaster.class.getSimpleName();

    /**
     * The target can be overridden with the lan.broadcast system property; otherwise the limited
     * broadcast address is used.
     */
    private final String broadcastAddress = System.getProperty("lan.broadcast", "255.255.255.255");
    private final int port = 8090;
    private final int sendInterval = 2000; //  milli second;
    /**
     * Byte count of the header that writeHeader emits. writeLength adds it to the body length, so
     * a 20-byte body gives a length field of 33.
     */
    private final int headerLength = 13;
    private short version = 1;
    private String payload = "cmd$2&user$";
    private int type = 1;
    /**
     * Nothing in the class changes it, so every packet carries sequence 0.
     */
    private int sequence = 0;
 
    private ByteArrayOutputStream packetBuffer;
    private DataOutputStream packetOut;
    private InetAddress address;
    private DatagramSocket socket;

    private ReceiveThread receiveThread;
    private SendThread sendThread;

    private DeviceInfoCallback callback;
    
    /**
     * 构造UdpBroadcaster
     * @param user 用户id
     */
    public UdpBroadcaster(String user) {
        // The threads are created last, so if any earlier step throws, both thread fields stay
        // null and start does nothing.
        try {
            // Appended before buildPacket, so both the length field and the checksum cover the
            // user id.
            payload += user;
            packetBuffer = new ByteArrayOutputStream();
            packetOut = new DataOutputStream(packetBuffer);
            address = InetAddress.getByName(broadcastAddress);
            // Built only once; SendThread sends these same bytes every time.
            buildPacket();
            socket = new DatagramSocket();
            receiveThread = new ReceiveThread();
            sendThread = new SendThread();
        } catch (Exception e) {
            Logger.debugLog(logTag, "Init Error");
        }
    }

    private void buildPacket() {
        try {
            writeHeader();
            writeBody();
        } catch (Exception e) {
            Logger.debugLog(logTag, "Init PacketData Error");
        }
    }

    /**
     * The call order fixes the wire layout. The checksum is computed over the payload only, not
     * over the header.
     */
    private void writeHeader() throws IOException {
        writeVersion();
        writeType();
        writeLength();
        writeChecksum();
        writeSequence();
    }
    private void writeBody() throws IOException {
        byte[] bodyBytes = payload.getBytes("utf-8");
        packetOut.write(bodyBytes);
    }

    private void writeVersion() throws IOException {
        packetOut.write(ByteUtils.shortToBytes(version));
    }

    private void writeLength() throws IOException {
        byte[] bodyBytes = payload.getBytes("utf-8");
        int totalLength = bodyBytes.length + headerLength;
        byte[] buffer = ByteUtils.intToBytes(totalLength);
        packetOut.write(buffer);
    }

    private void writeType() throws IOException {
        packetOut.writeByte(type);
    }

    private void writeSequence() throws IOException {
        byte[] buffer = ByteUtils.intToBytes(sequence);
        packetOut.write(buffer);
    }
    private void writeChecksum() throws IOException {
        String checksum = ByteUtils.checksum(payload, "utf-8");
        byte[] sumBytes = ByteUtils.hexToBytes(checksum);
        byte[] bytes;
        bytes = new byte[2];
        // Keeps only the first two checksum bytes. A shorter result leaves the rest as zero, so
        // the checksum field is always two bytes.
        for (int i = 0; i < sumBytes.length; i++) {
            if (i < 2) {
                bytes[i] = sumBytes[i];
            } else {
                break;
            }
        }
        packetOut.write(bytes);
    }
    
    /**
     * 启动.
     */
    public void start() {
        if(sendThread != null){
            try {
                sendThread.start();
            } catch (Throwable e) {
               e.printStackTrace();
            }
        }

        if(receiveThread != null){
            try {
                receiveThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * 设置设备信息回调接口.
     * @param callback 设备信息回调接口
     */
    public void setCallback(DeviceInfoCallback callback){
        this.callback = callback;
    }
    
    /**
     * 停止.
     */
    public void stop() {
        // The flags are set before the socket is closed. The receive thread, woken by the
        // exception from the close, then sees stopped and leaves its loop instead of receiving
        // again.
        if(receiveThread != null)
            receiveThread.cancel();
        
        if(sendThread != null)
            sendThread.cancel();
        
        if(socket != null)
            socket.close();
        
        receiveThread = null;
        sendThread = null;
        socket = null;

    }

    class ReceiveThread extends Thread {

        private volatile boolean stopped = false;
        
        public ReceiveThread() {
            setName("DeviceConnect-ReceiveThread") ;
        }

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            DatagramPacket inPacket = null;
            while (!stopped) {
                try {
                    // A fresh 1024-byte buffer for each datagram; a longer datagram is cut to 1024
                    // bytes.
                    inPacket = new DatagramPacket(new byte[1024], 1024);
                    socket.receive(inPacket);
                    
                    if (!stopped) {
                        LogTracker logTrackingObject = new LogTracker(logTag);
                        // Trimmed to the received length so the parser never sees leftover buffer
                        // bytes.
                        byte[] data = Arrays.copyOf(inPacket.getData(), inPacket.getLength());
                        UdpReceivePacket receivePacket = new UdpReceivePacket(data, logTrackingObject);
                        receivePacket.parse();

                        DeviceBasicInfo deviceBasicInfo = receivePacket.parseDeviceInfo(receivePacket.body);
                        // A reply that yields no device info skips the callback, but the result is
                        // still handed to DeviceDataReceiver below.
                        if (deviceBasicInfo != null && callback != null)
                            callback.onDeviceFound(deviceBasicInfo);
                        logTrackingObject.flush();
                        
                        DeviceDataReceiver.getInstance().reportDevice(deviceBasicInfo);
                    } else {
                        break;
                    }
                } catch (Throwable e) {
                    if(inPacket != null&&inPacket.getData()!=null){
                        byte[] data = inPacket.getData();
                        String dataHex =  ByteUtils.bytesToHex(data);
                        Logger.debugLog(logTag, "DeviceConnect Packet Reciver data is "+dataHex+", Error : "+e.toString());
                    }else {
                        Logger.debugLog(logTag, "DeviceConnect Packet Reciver data is null, Error : "+e.toString());
                    }
                }
            }
        }
    }

    class SendThread extends Thread {
        private volatile boolean stopped = false;
        
        public SendThread() {
            setName("DeviceConnect-SendThread");
        }

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            // Read once before the loop, since the packet content never changes after
            // construction.
            byte[] data = packetBuffer.toByteArray();
            while (!stopped) {
                try {

                    DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
                    socket.send(packet);
                    Logger.debugLog(logTag, "Send Packet OK, data length is "+data.length);
                    Thread.sleep(sendInterval);
                } catch (Exception e) {
                    Logger.debugLog(logTag, "Send Packet Error ");
                }
            }
        }

    }
    
    
}
