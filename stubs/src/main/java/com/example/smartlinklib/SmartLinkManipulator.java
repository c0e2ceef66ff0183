/*
 * Stand-in for HF (Hi-Flying) SmartLink, a vendor Wi-Fi provisioning library that no registry serves.
 * It hands the SSID and password to the device as one UDP datagram "ssid$<ssid>&pwd$<password>" to
 * 127.0.0.1:8092 (the purifier stand-in) and reports the device's answer "mac$<mac>&ip$<ip>" as connected;
 * no answer within 30 s is reported as a time-out.
 */
package com.example.smartlinklib;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SmartLinkManipulator {
    static final int TIMEOUT_MILLIS = 30000;
    private static SmartLinkManipulator instance;
    private String ssid, pwd;
    private volatile DatagramSocket socket;

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) instance = new SmartLinkManipulator();
        return instance;
    }

    public void setConnection(String ssid, String pwd, Context context) throws SocketException, UnknownHostException {
        this.ssid = ssid;
        this.pwd = pwd;
    }

    public synchronized void Startconnection(final ConnectCallBack callBack) {
        StopConnection();
        final DatagramSocket s;
        try {
            s = socket = new DatagramSocket();
        } catch (SocketException e) {
            callBack.onConnectTimeOut();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mac = null, ip = null;
                try {
                    byte[] out = ("ssid$" + ssid + "&pwd$" + pwd).getBytes("UTF-8");
                    s.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), 8092));
                    s.setSoTimeout(TIMEOUT_MILLIS);
                    DatagramPacket in = new DatagramPacket(new byte[512], 512);
                    s.receive(in);
                    for (String kv : new String(in.getData(), 0, in.getLength(), "UTF-8").split("&")) {
                        if (kv.startsWith("mac$")) mac = kv.substring(4);
                        if (kv.startsWith("ip$")) ip = kv.substring(3);
                    }
                } catch (Exception e) {
                    // no answer in time, or stopped
                }
                if (socket != s) return;
                s.close();
                socket = null;
                if (mac == null) {
                    callBack.onConnectTimeOut();
                } else {
                    callBack.onConnect(new ModuleInfo(mac, ip));
                    callBack.onConnectOk();
                }
            }
        }).start();
    }

    public synchronized void StopConnection() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) s.close();
    }

    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo mi);

        void onConnectOk();
    }
}
