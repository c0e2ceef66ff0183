/*
 * Stand-in for the water purifier (a device, not rebuilt): keeps its own state and answers the dtcloud SDK's protocol
 * on 127.0.0.1 only. UDP 8090: cmd$1 discovery, cmd$2 provisioning reply (once it has joined a Wi-Fi), cmd$3 search,
 * answered to the sender; pushes (state, firmware results) go to UDP 8091. TCP 8080: Packet frames (commands in the
 * SDK's v1/v2 packing, v1 key-value firmware k0$8/k0$9). UDP 8092: Wi-Fi provisioning
 * (ssid$..&pwd$.. answered mac$..&ip$127.0.0.1). MQTT 127.0.0.1:1883: listens on dtcloud/command/<mac>, publishes
 * replies and pushes (EEEE frames) and its retained presence (k0$6&k1$<mac>&k5$1|0) on dtcloud/device/<mac>.
 * A 15-digit IMEI as mac makes it a GPRS purifier: MQTT only. A filter reset (108c) is reported to the cloud over HTTP.
 */
package standin.purifier;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Purifier {
    public static final String HOST = "127.0.0.1";
    public static final int TYPE = 12;
    public static final String UP = "dtcloud/device/", DOWN = "dtcloud/command/", SIGN_KEY = "jsqpz-sign-2017";
    static boolean verbose;

    private final String mac;
    private final boolean gprs;
    private volatile int power = 1, waterState = 1, tdsBefore = 286, tdsAfter = 12;
    private final int[] filterTotal = {4320, 8640, 4320, 17280, 8640}, filterUsed = {1200, 2400, 900, 3000, 1500};
    private volatile String firmware = "1.0", latestFirmware = "1.1", ssid, password;
    private volatile boolean running;
    private volatile int generation;
    private int seq;
    private DatagramSocket udp, link;
    private ServerSocket tcp;
    private MqttClient mqtt;

    public Purifier(String mac) {
        this.mac = mac;
        this.gprs = mac.matches("\\d{15}");
    }

    public synchronized void start() throws Exception {
        running = true;
        generation++;
        if (!gprs) {
            udp = bind(8090);
            link = bind(8092);
            tcp = new ServerSocket(8080, 50, InetAddress.getByName(HOST));
            loop("udp", this::serveUdp);
            loop("link", this::serveLink);
            loop("tcp", this::serveTcp);
        }
        try {
            mqtt = new MqttClient("tcp://" + HOST + ":1883", "purifier-" + mac, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setWill(UP + mac, presence(0), 1, true);
            mqtt.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) { }
                public void deliveryComplete(IMqttDeliveryToken token) { }
                public void messageArrived(String topic, MqttMessage mqttMessage) {
                    try {
                        byte[] answer = message(mqttMessage.getPayload(), true, Purifier.this::publish);
                        if (answer != null) publish(answer);
                    } catch (Exception e) {
                        log("mqtt: " + e);
                    }
                }
            });
            mqtt.connect(options);
            mqtt.subscribe(DOWN + mac, 1);
            mqtt.publish(UP + mac, presence(1), 1, true);
        } catch (Exception e) {
            log("no MQTT broker on " + HOST + ":1883 (" + e + ")");
            mqtt = null;
        }
    }

    public synchronized void stop() {
        running = false;
        for (AutoCloseable c : new AutoCloseable[]{udp, link, tcp}) {
            try { if (c != null) c.close(); } catch (Exception ignored) { }
        }
        if (mqtt != null) {
            try {
                mqtt.publish(UP + mac, presence(0), 1, true);
                mqtt.disconnect();
                mqtt.close();
            } catch (Exception ignored) { }
            mqtt = null;
        }
    }

    public String getMac() { return mac; }
    public int getPower() { return power; }
    public int getWaterState() { return waterState; }
    public int getFilterTotal(int n) { return filterTotal[n - 1]; }
    public int getFilterUsed(int n) { return filterUsed[n - 1]; }
    public String getFirmware() { return firmware; }
    public String getSsid() { return ssid; }
    public String getPassword() { return password; }

    /** The water state changes on the device (0 no water, 1 making, 2 tank full, 3 flushing, 4 fault): it reports 180f. */
    public void setWaterState(int state) {
        waterState = state;
        push(frame(0xE, reply(true, false, payload("180f", power, waterState))), reply(true, true, payload("180f", power, waterState)));
    }

    private interface Body { void run() throws Exception; }

    /** A UDP port that a restart may bind again at once (a closed socket's port is freed only when its reader leaves). */
    private static DatagramSocket bind(int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(HOST, port));
        return socket;
    }

    private void loop(String name, Body body) {
        int gen = generation;
        Thread thread = new Thread(() -> {
            while (running && gen == generation) {
                try { body.run(); } catch (Exception e) { if (running) log(name + ": " + e); }
            }
        }, "purifier-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void serveUdp() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        udp.receive(packet);
        byte[] data = packet.getData();
        if (packet.getLength() < 13) return;
        Map<String, String> kv = kv(new String(data, 13, packet.getLength() - 13, StandardCharsets.UTF_8));
        String cmd = kv.get("cmd"), user = kv.get("user");
        if (cmd == null || "2".equals(cmd) && ssid == null) return;
        String body = "ip$" + HOST + "&mac$" + mac + "&type$" + TYPE + "&k2$" + power + (user == null ? "" : "&k6$" + user);
        send(frame(9, body.getBytes(StandardCharsets.UTF_8)), packet.getSocketAddress());
    }

    private void serveLink() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        link.receive(packet);
        Map<String, String> kv = kv(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        if (kv.get("ssid") == null) return;
        ssid = kv.get("ssid");
        password = kv.get("pwd");
        log("joined Wi-Fi " + ssid);
        byte[] answer = ("mac$" + mac + "&ip$" + HOST).getBytes(StandardCharsets.UTF_8);
        link.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
    }

    private void serveTcp() throws Exception {
        try (Socket socket = tcp.accept()) {
            socket.setSoTimeout(6000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[13];
            in.readFully(header);
            byte[] payload = new byte[(header[3] & 0xff | (header[4] & 0xff) << 8) - 13];
            in.readFully(payload);
            int cmdId = (header[0] | header[1]) & 0xff;
            byte[] answer = payload.length > 0 && payload[0] == 'k' ? keyValue(new String(payload, StandardCharsets.UTF_8))
                    : cmdId == 15 ? message(payload, false, data -> push(frame(0xE, data), null)) : null;
            if (answer != null) {
                socket.getOutputStream().write(answer);
                socket.getOutputStream().flush();
            }
        }
    }

    /** v1 key-value commands: firmware check k0$8 / download k0$9. */
    private byte[] keyValue(String text) {
        Map<String, String> values = kv(text);
        String k0 = String.valueOf(values.get("k0")), head = "k0$" + k0 + "&k1$" + mac + "&k7$0";
        boolean newer = !firmware.equals(latestFirmware);
        log("k0$" + k0);
        if (k0.equals("8")) return (head + "&k11$" + (newer ? 7 : 3)).getBytes();
        if (k0.equals("9")) {
            if (newer) later(() -> push(frame(12, ("mac$" + mac + "&k10$1").getBytes()), null));
            return (head + "&k11$" + (newer ? 7 : 3)).getBytes();
        }
        return null;
    }

    /** A command as MessageCodec.wrapWithUid/wrapWithUserInfo wraps it; the reply comes in the same version (v2 over MQTT: bare EEEE). */
    private byte[] message(byte[] data, boolean mqtt, Consumer<byte[]> then) {
        boolean v2 = data.length > 2 && data[0] == 'T' && data[1] == 'T';
        byte[] packet;
        int typeAt;
        if (v2) {
            packet = Arrays.copyOfRange(data, 2 + (data[2] & 0xff), data.length);
            typeAt = 5;
        } else {
            String hexText = new String(data, StandardCharsets.ISO_8859_1);
            packet = hex(hexText.substring(2 * Integer.parseInt(hexText.substring(0, 2), 16)));
            typeAt = 12;
        }
        String type = hex(Arrays.copyOfRange(packet, typeAt, typeAt + 2)).toLowerCase();
        byte[] body = Arrays.copyOfRange(packet, typeAt + (v2 ? 2 : 4), packet.length - 1);
        byte[] answer = act(type, body, pushed -> then.accept(reply(v2, mqtt, pushed)));
        return answer == null ? null : reply(v2, mqtt, answer);
    }

    /** The purifier's own behaviour: type and body in, reply type and body out. */
    private synchronized byte[] act(String type, byte[] body, Consumer<byte[]> then) {
        int arg = body.length > 0 ? body[0] : 0;
        log(type + " " + hex(body));
        switch (type) {
            case "100f": return payload("180f", power, waterState);
            case "100a": return payload("180a", tdsAfter >> 8, tdsAfter, tdsBefore >> 8, tdsBefore);
            case "1080":
                power = arg == 1 ? 1 : 0;
                if (power == 0 && waterState == 3) waterState = 1;
                return payload("1880", 1, power);
            case "1081":
                if (power == 1) waterState = arg == 1 ? 3 : 1;
                return payload("1881", power, arg);
            case "108c":
                int n = body.length > 8 ? body[8] : 0;
                if (n < 1 || n > 5) return payload("188c", 0, n);
                filterTotal[n - 1] = (body[4] & 0xff) << 8 | body[5] & 0xff;
                filterUsed[n - 1] = 0;
                reportReset(n);
                return payload("188c", 1, n);
            case "7001": return payload("7801", firmware.equals(latestFirmware) ? 0 : 1);
            case "7002":
                if (firmware.equals(latestFirmware)) return payload("7802", 0);
                later(() -> then.accept(payload("7802", 2)));
                return payload("7802", 1);
            default: return null;
        }
    }

    /** Tells the cloud (cloud.url) of a filter reset, form signed as the cloud checks: MD5 of sorted k=v&...&key=<sign key>. */
    private void reportReset(int n) {
        String form = "mac=" + mac + "&rtime=" + System.currentTimeMillis() + "&total_time=" + filterTotal[n - 1] + "&type=" + n;
        try {
            StringBuilder sign = new StringBuilder("&sign=");
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest((form + "&key=" + SIGN_KEY).getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", x));
            }
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty("cloud.url", "http://" + HOST + ":8083/index.php/") + "pwaterpurifier/device/report_filter_reset").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write((form + sign).getBytes(StandardCharsets.UTF_8));
            log("reset reported: " + new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("reset not reported: " + e);
        }
    }

    private void later(Runnable done) {
        new Thread(() -> {
            try { Thread.sleep(500); } catch (InterruptedException ignored) { }
            firmware = latestFirmware;
            log("firmware now " + firmware);
            done.run();
        }).start();
    }

    private static byte[] payload(String type, int... body) {
        byte[] bytes = new byte[2 + body.length];
        System.arraycopy(hex(type), 0, bytes, 0, 2);
        for (int i = 0; i < body.length; i++) bytes[2 + i] = (byte) body[i];
        return bytes;
    }

    /** payload = type + body as an EEEE frame (v2; after TT + mac + device type off MQTT) or a v1 AA frame in ASCII hex. */
    private byte[] reply(boolean v2, boolean mqtt, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] id = hex((mac + "000000000000").substring(0, 12));
        if (v2) {
            if (!mqtt) out.write(new byte[]{'T', 'T', id[0], id[1], id[2], id[3], id[4], id[5], 0, TYPE}, 0, 10);
            int len = payload.length + 6;
            out.write(new byte[]{(byte) 0xEE, (byte) 0xEE, (byte) (len >> 8), (byte) len, (byte) ++seq, payload[0], payload[1]}, 0, 7);
            out.write(payload, 2, payload.length - 2);
            out.write(sum(out.toByteArray(), mqtt ? 0 : 10));
            return out.toByteArray();
        }
        out.write(new byte[]{11, 0, id[0], id[1], id[2], id[3], id[4], id[5], 0, TYPE, 1}, 0, 11);
        byte[] aaFrame = new byte[15 + payload.length];
        aaFrame[0] = (byte) 0xAA;
        aaFrame[1] = (byte) (payload.length + 15);
        aaFrame[2] = 0x10;
        aaFrame[12] = payload[0];
        aaFrame[13] = payload[1];
        System.arraycopy(payload, 2, aaFrame, 16, payload.length - 2);
        aaFrame[aaFrame.length - 1] = (byte) sum(aaFrame, 0);
        out.write(aaFrame, 0, aaFrame.length);
        return hex(out.toByteArray()).getBytes();
    }

    /** A UDP packet pushed to the SDK's BroadcastServer (8091) and/or data published on MQTT. */
    private void push(byte[] lan, byte[] cloud) {
        if (!gprs && lan != null) {
            try { send(lan, new InetSocketAddress(HOST, 8091)); } catch (Exception e) { log("push: " + e); }
        }
        if (cloud != null) publish(cloud);
    }

    private void publish(byte[] data) {
        try { if (mqtt != null) mqtt.getTopic(UP + mac).publish(data, 0, false); } catch (Exception e) { log("publish: " + e); }
    }

    private byte[] presence(int on) {
        return ("k0$6&k1$" + mac + "&k5$" + on).getBytes();
    }

    private void send(byte[] data, SocketAddress to) throws Exception {
        udp.send(new DatagramPacket(data, data.length, to));
    }

    /** The SDK's 13-byte UDP header: protocol (2), version (1), length (4), checksum (2), extend (4), little-endian. */
    private byte[] frame(int protocol, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(num(protocol, 2));
        out.write(1);
        out.writeBytes(num(13 + body.length, 4));
        out.writeBytes(num(sum(body, 0), 2));
        out.writeBytes(num(0, 4));
        out.writeBytes(body);
        return out.toByteArray();
    }

    private static byte[] num(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (value >> 8 * i);
        return bytes;
    }

    private static int sum(byte[] data, int from) {
        int total = 0;
        for (int i = from; i < data.length; i++) total += data[i] & 0xff;
        return total & 0xff;
    }

    private static Map<String, String> kv(String text) {
        Map<String, String> map = new HashMap<>();
        for (String item : text.trim().split("&")) {
            String[] pair = item.split("\\$", 2);
            if (pair.length == 2) map.put(pair[0], pair[1]);
        }
        return map;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte x : bytes) text.append(String.format("%02X", x));
        return text.toString();
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private void log(String msg) {
        if (verbose) System.out.println("purifier " + mac + ": " + msg);
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        Purifier purifier = new Purifier(args.length > 0 ? args[0] : "ACCF23A1B2C3");
        purifier.start();
        System.out.println("purifier " + purifier.mac + " on " + HOST + (purifier.gprs ? "" : ": UDP 8090/8092, TCP 8080") + (purifier.mqtt != null ? ", MQTT 1883" : ""));
        Thread.currentThread().join();
    }
}
