/*
 * Stand-in for the bradavan IoT cloud (HTTP API under /index.php/), which no registry serves. Users, devices,
 * bindings and timers live in memory. Every request's signature is checked, the encrypted fields are decrypted
 * and the uid/token pair is checked where a user is needed; errors come back as {"errcode", "errmsg"}.
 * Paths are handlers in `paths`; AccountPaths and DevicePaths add the app's Retrofit paths there.
 * Run: java standin.cloud.CloudServer [port]   (binds 127.0.0.1, port 8083 by default)
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    public static final String AES_KEY = "Bradavan0Jingshuiqi0Pz0CloudKey1", SIGN_EXTRA = "jsqpz-sign-2017";
    public static final int BAD_PARAM = 400001, BAD_SIGN = 400002, BAD_VCODE = 400003, USER_EXISTS = 400004,
            BAD_LOGIN = 400005, BAD_TOKEN = 400006, NO_ACCESS = 400008, NO_USER = 400009, BOUND = 400010,
            NO_DEVICES = 400011, OFFLINE = 400012, BAD_PACKAGE = 400013, BOUND_BY_OTHER = 400014, NO_PATH = 404;

    public interface Handler {
        void handle(Call c) throws Exception;
    }

    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class User {
        public String uid, phone, password, token, openid;
        public byte[] avatar;
        public final Map<String, Object> info = new LinkedHashMap<>();
    }

    public static class Device {
        public String id, mac, type, admin, status = "0", sw = "0";
        public final List<String> messages = new ArrayList<>();
        public final DevicePaths.State app = new DevicePaths.State();
    }

    public static class Bind {
        public String id, uid, mac, name, ctime;
    }

    /** One request: its fields, its file parts, and the answer being built (errcode 0 unless a handler fails). */
    public class Call {
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, Object> out = new LinkedHashMap<>();
        public HttpExchange ex;

        public String get(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Fail(BAD_PARAM, "missing " + k);
            return v;
        }

        public String opt(String k) {
            return p.getOrDefault(k, "");
        }

        public String dec(String k) {
            try {
                return decrypt(get(k));
            } catch (Fail f) {
                throw f;
            } catch (Exception e) {
                throw new Fail(BAD_PARAM, "cannot decrypt " + k);
            }
        }

        public User user() {
            User u = users.get(p.get("uid"));
            if (u == null || u.token == null || !u.token.equals(p.get("token"))) throw new Fail(BAD_TOKEN, "token invalid, log in again");
            return u;
        }

        public void data(Object d) {
            out.put("data", d);
        }
    }

    public final Map<String, Handler> paths = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Bind> binds = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> timers = new LinkedHashMap<>();
    public final Map<String, String> vcodes = new HashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<String> packages = new ArrayList<>(List.of("com.bradavan.jingshuiqipz"));
    public final AccountPaths account = new AccountPaths(this);
    private final SecureRandom random = new SecureRandom();
    private final int port;
    private HttpServer http;
    private int seq = 10000;

    public CloudServer(int port) {
        this.port = port;
        paths.put("new/user/send_vcode", c -> {
            String phone = c.dec("username"), type = c.get("type");
            if ("1".equals(type) && byPhone(phone) != null) throw new Fail(USER_EXISTS, "user already registered");
            if ("2".equals(type) && byPhone(phone) == null) throw new Fail(NO_USER, "user not registered");
            String code = String.format("%06d", random.nextInt(1000000));
            vcodes.put(phone, code);
            System.out.println("[SMS gateway] to " + phone + ": your verification code is " + code);
        });
        paths.put("new/user/register", c -> {
            String phone = c.dec("username"), pwd = c.dec("password");
            if (byPhone(phone) != null) throw new Fail(USER_EXISTS, "user already registered");
            useVcode(phone, c.get("vcode"));
            User u = newUser();
            u.phone = phone;
            u.password = pwd;
            c.data(session(u));
        });
        paths.put("new/user/login", c -> {
            User u = byPhone(c.dec("username"));
            if (u == null || !u.password.equals(c.dec("password"))) throw new Fail(BAD_LOGIN, "wrong user name or password");
            c.data(session(u));
        });
        paths.put("new/user/third_login", c -> {
            String openid = c.get("openid");
            User u = users.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
            if (u == null) (u = newUser()).openid = openid;
            c.data(session(u));
        });
        paths.put("new/user/reset_pwd", c -> {
            String phone = c.dec("username"), pwd = c.dec("password");
            User u = byPhone(phone);
            if (u == null) throw new Fail(NO_USER, "user not registered");
            useVcode(phone, c.get("vcode"));
            u.password = pwd;
        });
        paths.put("new/user/change_pwd", c -> {
            User u = c.user();
            if (!u.password.equals(c.dec("old_pwd"))) throw new Fail(BAD_LOGIN, "old password wrong");
            u.password = c.dec("new_pwd");
        });
        paths.put("new/user/get_user_info", c -> c.data(c.user().info));
        paths.put("new/user/set_user_info", c -> {
            User u = c.user();
            for (String k : u.info.keySet()) if (!k.equals("uid") && !k.equals("image") && !c.opt(k).isEmpty()) u.info.put(k, c.opt(k));
            if (c.files.containsKey("image")) {
                u.avatar = c.files.get("image");
                u.info.put("image", "http://" + c.ex.getRequestHeaders().getFirst("Host") + "/avatar/" + u.uid + ".jpg");
            }
        });
        paths.put("new/feedback/user_feedback", c -> {
            User u = c.user();
            feedback.add(map("uid", u.uid, "content", c.get("content"), "type_id", c.opt("type_id"), "contact_way", c.opt("contact_way")));
        });
        paths.put("new/app/validate_package", c -> {
            if (!packages.contains(c.get("package_name"))) throw new Fail(BAD_PACKAGE, "package not registered");
        });
        paths.put("new/device/bind", c -> bind(c, c.get("mac"), c.get("type")));
        paths.put("new/device/bind_gprs", c -> bind(c, c.get("imei"), c.get("type")));
        paths.put("new/device/get_list", c -> {
            User u = c.user();
            List<Object> list = new ArrayList<>();
            for (Bind b : binds.values()) {
                Device d = devices.get(b.mac);
                if (b.uid.equals(u.uid)) list.add(map("id", b.id, "device_id", d.id, "mac", d.mac, "name", b.name,
                        "type", d.type, "status", d.status, "switch", d.sw, "admin_uid", d.admin));
            }
            if (list.isEmpty()) throw new Fail(NO_DEVICES, "no devices");
            c.data(list);
        });
        paths.put("new/device/unbind", c -> {
            Bind b = ownBind(c.user(), c.get("id"));
            Device d = devices.get(b.mac);
            binds.remove(b.id);
            if (b.uid.equals(d.admin)) {
                binds.values().removeIf(x -> x.mac.equals(d.mac));
                timers.values().removeIf(t -> d.mac.equals(t.get("mac")));
                d.admin = null;
            }
        });
        paths.put("new/device/rename", c -> ownBind(c.user(), c.get("id")).name = c.get("name"));
        paths.put("new/device/share", c -> {
            User u = c.user();
            Bind b = ownBind(u, c.get("id"));
            Device d = devices.get(b.mac);
            User to = byPhone(c.get("mobile"));
            if (!u.uid.equals(d.admin)) throw new Fail(NO_ACCESS, "only the device's admin may share it");
            if (to == null) throw new Fail(NO_USER, "user not registered");
            if (bindOf(to.uid, d.mac) != null) throw new Fail(BOUND, "device already shared with this user");
            newBind(to.uid, d.mac, b.name);
            deviceUsers(c, d);
        });
        paths.put("new/device/get_users", c -> deviceUsers(c, userDevice(c.user(), c.get("device_id"))));
        paths.put("new/device/del_users", c -> {
            User u = c.user();
            Device d = userDevice(u, c.get("device_id"));
            Bind b = bindOf(c.get("del_uid"), d.mac);
            if (!u.uid.equals(d.admin) && !u.uid.equals(c.get("del_uid"))) throw new Fail(NO_ACCESS, "only the device's admin may remove users");
            if (b == null || b.uid.equals(d.admin)) throw new Fail(NO_USER, "no such shared user");
            binds.remove(b.id);
        });
        paths.put("new/device/send_message", c -> {
            User u = c.user();
            Device d = devices.get(c.get("mac"));
            if (d == null || bindOf(u.uid, d.mac) == null) throw new Fail(NO_ACCESS, "device not bound");
            if (!"1".equals(d.status)) throw new Fail(OFFLINE, "device offline");
            d.messages.add(c.get("msg_type") + ":" + c.opt("msg_body"));
        });
        paths.put("new/timer/save", c -> {
            User u = c.user();
            String mac = c.get("mac"), id = c.opt("id");
            if (bindOf(u.uid, mac) == null) throw new Fail(NO_ACCESS, "device not bound");
            Map<String, Object> t = id.isEmpty() || id.equals("0") ? map("id", next(), "uid", u.uid, "switch", "1") : ownTimer(u, id);
            for (String k : new String[]{"mac", "type", "open_time", "open_switch", "close_time", "close_switch", "days"}) t.put(k, c.opt(k));
            timers.put((String) t.get("id"), t);
            c.data(map("id", t.get("id")));
        });
        paths.put("new/timer/get_list", c -> {
            User u = c.user();
            String mac = c.get("mac");
            if (bindOf(u.uid, mac) == null) throw new Fail(NO_ACCESS, "device not bound");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : timers.values()) if (mac.equals(t.get("mac"))) list.add(t);
            c.data(list);
        });
        paths.put("new/timer/del", c -> timers.remove(ownTimer(c.user(), c.get("id")).get("id")));
        paths.put("new/timer/set_switch", c -> ownTimer(c.user(), c.get("id")).put("switch", c.get("switch")));
        DevicePaths.register(this);
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        server.start();
        System.out.println("cloud stand-in on http://127.0.0.1:" + server.port + "/index.php/");
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/index.php/", this::serve);
        http.createContext("/avatar/", ex -> {
            User u;
            synchronized (this) {
                u = users.get(ex.getRequestURI().getPath().replaceAll("^/avatar/|\\.jpg$", ""));
            }
            reply(ex, u == null || u.avatar == null ? 404 : 200, "image/jpeg", u == null || u.avatar == null ? new byte[0] : u.avatar);
        });
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** The last verification code the SMS gateway sent to this phone. */
    public synchronized String vcode(String phone) {
        return vcodes.get(phone);
    }

    public synchronized User user(String phone) {
        return byPhone(phone);
    }

    /** A device as the cloud knows it (status "1" = connected to the cloud). */
    public synchronized Device device(String mac) {
        return devices.get(mac);
    }

    private void serve(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        c.out.put("errcode", 0);
        c.out.put("errmsg", "ok");
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            parseForm(ex.getRequestURI().getRawQuery(), c.p);
            if (type.startsWith("multipart/")) parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
            else parseForm(new String(body, StandardCharsets.UTF_8), c.p);
            Handler h = paths.get(ex.getRequestURI().getPath().substring("/index.php/".length()));
            if (h == null) throw new Fail(NO_PATH, "no such path");
            synchronized (this) {
                if (!signOk(c.p)) throw new Fail(BAD_SIGN, "signature wrong");
                h.handle(c);
            }
        } catch (Fail f) {
            c.out.put("errcode", f.code);
            c.out.put("errmsg", f.getMessage());
        } catch (Exception e) {
            c.out.put("errcode", 500);
            c.out.put("errmsg", e.toString());
        }
        reply(ex, 200, "application/json; charset=utf-8", json(c.out).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, Call c) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) c.files.put(m.group(1), value);
            else c.p.put(m.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    /** The sign is MD5 of the sorted k=v pairs + "&key=SIGN_EXTRA", with or without the empty values. */
    public static boolean signOk(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder all = new StringBuilder(), nonEmpty = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            all.append(e.getKey()).append('=').append(e.getValue()).append('&');
            if (!e.getValue().isEmpty()) nonEmpty.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return sign != null && (sign.equals(md5(all + "key=" + SIGN_EXTRA)) || sign.equals(md5(nonEmpty + "key=" + SIGN_EXTRA)));
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5Padding, key = UTF-8 bytes of AES_KEY, IV = 16 zero bytes, standard Base64. */
    public static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map || o instanceof Collection) {
            boolean isMap = o instanceof Map;
            for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                b.append(b.length() > 0 ? "," : "");
                if (isMap) b.append(json(String.valueOf(((Map.Entry<?, ?>) e).getKey()))).append(':').append(json(((Map.Entry<?, ?>) e).getValue()));
                else b.append(json(e));
            }
            return isMap ? "{" + b + "}" : "[" + b + "]";
        }
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return "\"" + b + "\"";
    }

    public String next() {
        return String.valueOf(++seq);
    }

    public User byPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    public Bind bindOf(String uid, String mac) {
        return binds.values().stream().filter(b -> b.uid.equals(uid) && b.mac.equals(mac)).findFirst().orElse(null);
    }

    private User newUser() {
        User u = new User();
        u.uid = next();
        users.put(u.uid, u);
        u.info.putAll(map("uid", u.uid, "nickname", "", "sex", 0, "birth", "", "height", 0, "weight", 0, "image", "",
                "contact", "", "mail", "", "province", "", "city", "", "district", ""));
        return u;
    }

    private Map<String, Object> session(User u) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        u.token = md5(Base64.getEncoder().encodeToString(t));
        return map("uid", u.uid, "token", u.token, "time", System.currentTimeMillis() / 1000);
    }

    private void useVcode(String phone, String vcode) {
        if (!vcode.equals(vcodes.get(phone))) throw new Fail(BAD_VCODE, "wrong verification code");
        vcodes.remove(phone);
    }

    private Bind newBind(String uid, String mac, String name) {
        Bind b = new Bind();
        b.id = next();
        b.uid = uid;
        b.mac = mac;
        b.name = name;
        b.ctime = String.valueOf(System.currentTimeMillis() / 1000);
        binds.put(b.id, b);
        return b;
    }

    /** Binds a device found by LAN search, provisioning or IMEI; its first binder becomes its admin. */
    private void bind(Call c, String mac, String type) {
        User u = c.user();
        Device d = devices.get(mac);
        if (d == null) {
            d = new Device();
            d.id = next();
            d.mac = mac;
            devices.put(mac, d);
        }
        d.type = type;
        Bind b = bindOf(u.uid, mac);
        if (b != null) {
            c.out.put("errcode", BOUND);
            c.out.put("errmsg", "device already bound");
        } else {
            if (d.admin != null) throw new Fail(BOUND_BY_OTHER, "device bound by another user, ask its admin to share it");
            d.admin = u.uid;
            b = newBind(u.uid, mac, c.opt("name"));
        }
        c.data(map("id", b.id, "device_id", d.id));
    }

    private Bind ownBind(User u, String id) {
        Bind b = binds.get(id);
        if (b == null || !b.uid.equals(u.uid)) throw new Fail(NO_DEVICES, "no such device bound");
        return b;
    }

    private Device userDevice(User u, String deviceId) {
        for (Device d : devices.values()) if (d.id.equals(deviceId) && bindOf(u.uid, d.mac) != null) return d;
        throw new Fail(NO_ACCESS, "device not bound");
    }

    private void deviceUsers(Call c, Device d) {
        List<Object> list = new ArrayList<>();
        for (Bind b : binds.values()) {
            User x = users.get(b.uid);
            if (b.mac.equals(d.mac)) list.add(map("uid", x.uid, "username", x.phone, "nickname", x.info.get("nickname"), "image", x.info.get("image"), "ctime", b.ctime));
        }
        c.out.put("admin_uid", d.admin);
        c.data(list);
    }

    private Map<String, Object> ownTimer(User u, String id) {
        Map<String, Object> t = timers.get(id);
        if (t == null || !u.uid.equals(t.get("uid"))) throw new Fail(NO_ACCESS, "no such timer");
        return t;
    }
}
