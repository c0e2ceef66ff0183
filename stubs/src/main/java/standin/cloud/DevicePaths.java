/*
 * The cloud stand-in's paths for the app's device jobs (Retrofit side), on CloudServer's own users and devices:
 * a device's lease (by days or by litres), lease and renewal plans, UnifyPay orders and their payment notice,
 * the five filters' life, their reset history (reported by the purifier), repairs, address and contact.
 * Times are Unix seconds; a filter's total_time is in days.
 */
package standin.cloud;

import static standin.cloud.CloudServer.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudServer.Device;
import standin.cloud.CloudServer.Fail;

public class DevicePaths {
    public static final int LEASED = 400020, NO_LEASE = 400021, NO_PLAN = 400022, NO_ORDER = 400023;
    public static final long DAY = 24 * 3600;
    /** Plans: id, type (0 litres, 1 days), name, fee in yuan, amount (litres or days). */
    static final Object[][] LEASES = {{"1", 1, "30天", "30.00", 30}, {"2", 1, "365天", "298.00", 365},
            {"3", 0, "500升", "50.00", 500}, {"4", 0, "2000升", "180.00", 2000}};
    static final Object[][] RENEWALS = {{"11", 1, "30天", "30.00", 30}, {"12", 1, "90天", "85.00", 90},
            {"13", 0, "200升", "20.00", 200}, {"14", 0, "1000升", "95.00", 1000}};

    /** What the cloud keeps of a device for the app. type: lease type, 2 (either) until a lease is paid. */
    public static class State {
        public String leaseId = "0", province = "", city = "", district = "", address = "", contact = "";
        public int type = 2;
        public long end;
        public double litres;
        public final long[] filterStart = new long[5];
        public final int[] filterDays = {180, 360, 180, 720, 360};
        public final List<Map<String, Object>> resets = new ArrayList<>(), repairs = new ArrayList<>();

        State() {
            java.util.Arrays.fill(filterStart, now());
        }

        /** Days left (type 1) or litres left (type 0). */
        public String surplus() {
            if (leaseId.equals("0")) return "0";
            return type == 1 ? String.valueOf(Math.max(0, (end - now() + DAY - 1) / DAY)) : String.valueOf(Math.max(0, litres));
        }

        /** A filter's life left in percent (rounded, not below 0). */
        public int percent(int n) {
            return (int) Math.max(0, Math.round(100.0 * (filterDays[n] - (now() - filterStart[n]) / DAY) / filterDays[n]));
        }
    }

    /** A UnifyPay order: merOrderId, device, plan, paid or not. */
    public static class Order {
        public String id, mac;
        public Object[] plan;
        public boolean renewal, paid;
    }

    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final CloudServer s;

    public static void register(CloudServer s) {
        new DevicePaths(s);
    }

    DevicePaths(CloudServer server) {
        s = server;
        s.paths.put("pwaterpurifier/device/get_device_info", c -> {
            Device d = device(c, "device_id");
            State st = d.app;
            c.data(map("device_id", d.id, "device_type", d.type, "mac", d.mac, "lease_id", st.leaseId, "type", st.type,
                    "is_lease", st.leaseId.equals("0") ? 0 : 1, "surplus", st.surplus(), "connect_type", d.mac.matches("\\d{15}") ? 2 : 1));
        });
        s.paths.put("pwaterpurifier/device/get_lease_list", c -> c.data(plans(LEASES, device(c, "device_id").app.type)));
        s.paths.put("pwaterpurifier/device/get_renewal_list", c -> c.data(plans(RENEWALS, device(c, "device_id").app.type)));
        s.paths.put("pwaterpurifier/device/get_device_margin", c -> {
            State st = device(c, "device_id").app;
            String left = st.surplus();
            c.data(map("surplus", left, "type", st.type, "is_lock", Double.parseDouble(left) > 0 ? "0" : "1"));
        });
        s.paths.put("pwaterpurifier/device/get_device_filter", c -> {
            State st = device(c, "device_id").app;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < 5; i++)
                list.add(map("type", String.valueOf(i + 1), "total_time", String.valueOf(st.filterDays[i]), "start_usage_time", String.valueOf(st.filterStart[i])));
            c.out.put("current_time", String.valueOf(now()));
            c.data(list);
        });
        s.paths.put("pwaterpurifier/device/get_device_reset_list", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : device(c, "device_id").app.resets) if (c.opt("type").isEmpty() || c.opt("type").equals(r.get("type"))) list.add(r);
            c.data(list);
        });
        // The purifier reports a filter reset (command 108c) it has carried out.
        s.paths.put("pwaterpurifier/device/report_filter_reset", c -> {
            Device d = s.devices.get(c.get("mac"));
            int n = Integer.parseInt(c.get("type"));
            if (d == null || n < 1 || n > 5) throw new Fail(CloudServer.BAD_PARAM, "no such device or filter");
            d.app.resets.add(map("type", String.valueOf(n), "surplus", String.valueOf(d.app.percent(n - 1)), "ctime", String.valueOf(now())));
            d.app.filterStart[n - 1] = now();
            d.app.filterDays[n - 1] = Integer.parseInt(c.get("total_time"));
        });
        s.paths.put("pwaterpurifier/device/fault_repair", c -> {
            Device d = device(c, "device_id");
            if (!c.get("type").matches("[1-4]") || !c.get("contact_number").matches("1\\d{10}")) throw new Fail(CloudServer.BAD_PARAM, "wrong fault type or phone");
            d.app.repairs.add(map("uid", c.user().uid, "type", c.get("type"), "description", c.opt("description"), "contact_number", c.get("contact_number"), "ctime", String.valueOf(now())));
            c.out.put("errmsg", "报修已提交");
        });
        s.paths.put("device/get_device_bind_user", s.paths.get("new/device/get_users"));
        s.paths.put("device/get_device_address", c -> {
            State st = device(c, "id").app;
            c.data(map("province", st.province, "city", st.city, "district", st.district, "address", st.address, "contact_number", st.contact));
        });
        s.paths.put("device/bind_device_address", c -> {
            State st = device(c, "id").app;
            String[] v = {c.get("province"), c.get("city"), c.get("district"), c.get("address"), c.get("contact_number")};
            st.province = v[0];
            st.city = v[1];
            st.district = v[2];
            st.address = v[3];
            st.contact = v[4];
        });
        s.paths.put("pinzheng_wp/payment/lease_pay", c -> order(c, false));
        s.paths.put("pinzheng_wp/payment/renewal_pay", c -> order(c, true));
        // UnifyPay's payment notice to the merchant: a paid order starts the lease or adds the renewal.
        s.paths.put("pinzheng_wp/payment/notify", c -> {
            // This stub accepts the notice without checking a signature, so any call naming a
            // known merOrderId with status TRADE_SUCCESS marks it paid. UnifyPay's own payment
            // notices carry a sign field.
            Order o = orders.get(c.get("merOrderId"));
            if (o == null) throw new Fail(NO_ORDER, "no such order");
            if (o.paid || !"TRADE_SUCCESS".equals(c.get("status"))) return;
            o.paid = true;
            State st = s.devices.get(o.mac).app;
            int type = (Integer) o.plan[1], amount = (Integer) o.plan[4];
            if (!o.renewal) {
                st.leaseId = s.next();
                st.type = type;
                st.end = now();
                st.litres = 0;
            }
            if (type == 1) st.end = Math.max(st.end, now()) + amount * DAY;
            else st.litres += amount;
        });
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The device (by its device_id in field `key`) if the calling user has it bound. */
    private Device device(Call c, String key) {
        String uid = c.user().uid, id = c.get(key);
        for (Device d : s.devices.values()) if (d.id.equals(id) && s.bindOf(uid, d.mac) != null) return d;
        throw new Fail(CloudServer.NO_ACCESS, "device not bound");
    }

    private static List<Object> plans(Object[][] plans, int type) {
        List<Object> list = new ArrayList<>();
        for (Object[] p : plans)
            if (type == 2 || p[1].equals(type)) list.add(map("id", p[0], "type", p[1], "name", p[2], "total_fee", p[3], "app_show_name", p[2]));
        return list;
    }

    /** Creates a UnifyPay order and answers its pay request data: WeChat (payType 1) or Alipay (2), carrying the order id. */
    private void order(Call c, boolean renewal) {
        Device d = device(c, "device_id");
        String payType = c.get("payType");
        if (renewal == d.app.leaseId.equals("0")) throw new Fail(renewal ? NO_LEASE : LEASED, renewal ? "device has no lease" : "device already leased");
        Object[] plan = null;
        for (Object[] p : renewal ? RENEWALS : LEASES) if (p[0].equals(c.get("id")) && (d.app.type == 2 || p[1].equals(d.app.type))) plan = p;
        if (plan == null || !payType.matches("[12]")) throw new Fail(NO_PLAN, "no such plan or pay type");
        Order o = new Order();
        o.id = "3194" + s.next();
        o.mac = d.mac;
        o.plan = plan;
        o.renewal = renewal;
        orders.put(o.id, o);
        String now = String.valueOf(now()), fen = String.valueOf(Math.round(Double.parseDouble((String) plan[3]) * 100));
        // Unlike WeChat Pay's app payment data, the appid and partnerid here are fixed, prepayid
        // is the order id itself rather than one issued by WeChat, there is no package field, and
        // sign is the MD5 of order id and timestamp rather than WeChat's signature over the sorted
        // fields.
        Object request = payType.equals("1")
                ? map("appid", "wx1bradavan0app00", "noncestr", CloudServer.md5(o.id).substring(0, 16), "partnerid", "1900000109",
                "prepayid", o.id, "timestamp", now, "sign", CloudServer.md5(o.id + now))
                : map("qrCode", "ums://qr/" + o.id);
        c.data(map("msgType", payType.equals("1") ? "wx.appPreOrder" : "trade.precreate", "mid", "898340149000005", "tid", "88880001",
                "merOrderId", o.id, "totalAmount", fen, "status", "WAIT_BUYER_PAY", "errCode", "SUCCESS", "responseTimestamp", now,
                "appPayRequest", request));
    }
}
