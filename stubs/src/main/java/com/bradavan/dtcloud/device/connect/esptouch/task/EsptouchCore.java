/*
 * Stand-in for Espressif's EspTouch core (its SmartConfig protocol is not rebuilt): hands the SSID and password to
 * the device as one UDP datagram "ssid$<ssid>&pwd$<password>" to 127.0.0.1:8092 (the purifier stand-in) and turns
 * its answer "mac$<mac>&ip$<ip>" into a successful result; no answer within the strategy's wait, or the datagram
 * refused (no device listening), gives a failed one.
 */
package com.bradavan.dtcloud.device.connect.esptouch.task;

import android.content.Context;

import com.bradavan.dtcloud.connect.esptouch.EsptouchListener;
import com.bradavan.dtcloud.connect.esptouch.EsptouchResult;
import com.bradavan.dtcloud.connect.esptouch.EsptouchResultImpl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

public class EsptouchCore {
    private final String ssid, password;
    private final TaskStrategy strategy;
    private volatile DatagramSocket socket;
    private volatile boolean cancelled;
    private EsptouchListener listener;

    public EsptouchCore(String apSsid, String apBssid, String apPassword, Context context, TaskStrategy strategy, boolean isSsidHidden) {
        this.ssid = apSsid;
        this.password = apPassword;
        this.strategy = strategy;
    }

    public List<EsptouchResult> execute(int expectTaskResultCount) {
        EsptouchResultImpl result = new EsptouchResultImpl(false, null, null);
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.connect(new InetSocketAddress("127.0.0.1", 8092));
            s.setSoTimeout(strategy.getWaitUdpTotalMillisecond());
            byte[] out = ("ssid$" + ssid + "&pwd$" + password).getBytes("UTF-8");
            s.send(new DatagramPacket(out, out.length));
            DatagramPacket in = new DatagramPacket(new byte[512], 512);
            s.receive(in);
            String mac = null, ip = null;
            for (String kv : new String(in.getData(), 0, in.getLength(), "UTF-8").split("&")) {
                if (kv.startsWith("mac$")) mac = kv.substring(4);
                if (kv.startsWith("ip$")) ip = kv.substring(3);
            }
            if (mac != null && !cancelled) {
                result = new EsptouchResultImpl(true, mac, InetAddress.getByName(ip));
                if (listener != null) listener.onResult(result);
            }
        } catch (Exception e) {
            // refused, no answer in time, or interrupted
        }
        result.setCancelled(cancelled);
        return Collections.<EsptouchResult>singletonList(result);
    }

    public void interrupt() {
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    public void setListener(EsptouchListener listener) {
        this.listener = listener;
    }
}
