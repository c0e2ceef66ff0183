/*
 * Listens for UDP datagrams on port 8091 and hands each one to DeviceDataReceiver on a dedicated
 * thread. The constructor binds the socket with address reuse and creates the receive thread but
 * does not start it. start() launches that thread. stop() sets the stop flag, closes the socket
 * and drops both references. Closing the socket is what unblocks a receive() in progress, so the
 * loop can see the flag and end.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class BroadcastServer {
    private final String TAG = BroadcastServer.class.getSimpleName();

    private final int port = 8091;
    private DatagramSocket socket;
    private BroadcastReceiveThread receiveThread;

    public BroadcastServer() {
        try {
            // The socket is created unbound so that setReuseAddress takes effect before bind. If
            // any step here throws, receiveThread stays null and start() does nothing.
            socket = new DatagramSocket(null); // we'll bind manually with SO_REUSE
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));

            receiveThread = new BroadcastReceiveThread();

            Logger.debugLog(TAG, "Init Success, reuseaddr is : " + socket.getReuseAddress());
        } catch (Exception e) {
            Logger.debugLog(TAG, "Init Error, " + e.toString());
        }
    }

    public void start() {
        if (receiveThread != null) {
            try {
                receiveThread.start();
            } catch (Throwable t) {
                // IllegalThreadStateException when started twice
                t.printStackTrace();
            }
        }
    }

    public void stop() {
        if (receiveThread != null) {
            receiveThread.stopReceiving();
        }

        if (socket != null) {
            socket.close();
        }

        receiveThread = null;
        socket = null;
    }

    class BroadcastReceiveThread extends Thread {
        private volatile boolean stopped = false;

        public BroadcastReceiveThread() {
            setName(TAG);
        }

        public void stopReceiving() {
            stopped = true;
        }

        @Override
        public void run() {
            DatagramPacket inPacket = null;
            byte[] buf;

            // stopped is volatile, so a stopReceiving call from another thread becomes visible to
            // this loop.
            while (stopped == false) {
                try {
                    buf = new byte[1024];
                    inPacket = new DatagramPacket(buf, buf.length);
                    socket.receive(inPacket);

                    // The flag is checked again after receive returns, so a datagram that arrives
                    // after stopReceiving is not dispatched.
                    if (stopped == false) {
                        LogTracker logTracker = new LogTracker(TAG);
                        // The buffer holds 1024 bytes, so longer datagrams are cut off. copyOf
                        // trims the data to the received length, so a 60-byte datagram yields a
                        // 60-byte array.
                        byte[] recvBufferData = Arrays.copyOf(inPacket.getData(), inPacket.getLength());
                        DeviceDataReceiver.getInstance().onUdpData(recvBufferData, logTracker);
                        logTracker.flush();
                    }
                } catch (Throwable e) {
                    // After stop(), receive throws on the closed socket. The error is logged here,
                    // and the loop then exits because stopped was set before the close.
                    Logger.debugLog(TAG, "Packet Reciver Error : " + e.toString());
                }
            }
        }
    }
}
