/*
 * Stand-in for MXCHIP FogCloud EasyLink, a vendor Wi-Fi provisioning library that no registry serves.
 * It hands the SSID and password to the device as one UDP datagram "ssid$<ssid>&pwd$<password>" to
 * 127.0.0.1:8092 (the purifier stand-in); the device's answer "mac$<mac>&ip$<ip>" is reported as
 * onSuccess(4000, answer); no answer within params.runSecond ms as onFailure(4001, "time out").
 */
package io.fogcloud.easylink.api;

import android.content.Context;

import io.fogcloud.easylink.helper.EasyLinkCallBack;
import io.fogcloud.easylink.helper.EasyLinkParams;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class EasyLink {
    public static final int SUCCESS = 4000;
    public static final int TIMEOUT = 4001;
    private volatile DatagramSocket socket;

    public EasyLink(Context context) {
    }

    public synchronized void startEasyLink(final EasyLinkParams params, final EasyLinkCallBack callBack) {
        stop();
        final DatagramSocket s;
        try {
            s = socket = new DatagramSocket();
        } catch (Exception e) {
            callBack.onFailure(TIMEOUT, e.toString());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    byte[] out = ("ssid$" + params.ssid + "&pwd$" + params.password).getBytes("UTF-8");
                    s.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), 8092));
                    s.setSoTimeout(Math.max(params.runSecond, 1));
                    DatagramPacket in = new DatagramPacket(new byte[512], 512);
                    s.receive(in);
                    answer = new String(in.getData(), 0, in.getLength(), "UTF-8");
                } catch (Exception e) {
                    // no answer in time, or stopped
                }
                if (socket != s) return;
                stop();
                if (answer != null && answer.contains("mac$")) {
                    callBack.onSuccess(SUCCESS, answer);
                } else {
                    callBack.onFailure(TIMEOUT, "time out");
                }
            }
        }).start();
    }

    public void stopEasyLink(EasyLinkCallBack callBack) {
        stop();
        callBack.onSuccess(0, "stopped");
    }

    private synchronized void stop() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) s.close();
    }
}
