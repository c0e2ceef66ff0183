/*
 * The cloud stand-in's paths for the app's account jobs (Retrofit side) that the SDK's paths do not already serve:
 * area list, daily sign-in and points, push registration ids, messages per user. Same users as CloudServer's.
 */
package standin.cloud;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.CloudServer.map;

public class AccountPaths {
    public static final int SIGNED_IN = 400015, NO_MESSAGE = 400016, POINTS = 5;
    public final Map<String, List<Map<String, Object>>> signIns = new HashMap<>(), messages = new HashMap<>();
    public final Map<String, String> pushTokens = new HashMap<>();
    private final CloudServer s;

    public AccountPaths(CloudServer server) {
        s = server;
        s.paths.put("area/get_list", c -> {
            c.user();
            c.data(List.of(province("广东省", city("深圳市", "南山区", "福田区"), city("广州市", "天河区", "越秀区")),
                    province("北京市", city("北京市", "朝阳区", "海淀区"))));
        });
        s.paths.put("waterpurifier/user/sign_in", c -> {
            List<Map<String, Object>> list = signIns.computeIfAbsent(c.user().uid, k -> new ArrayList<>());
            long now = System.currentTimeMillis() / 1000;
            if (!list.isEmpty() && day(Long.parseLong((String) list.get(0).get("ctime"))).equals(day(now)))
                throw new CloudServer.Fail(SIGNED_IN, "already signed in today");
            list.add(0, map("integral", String.valueOf(POINTS), "ctime", String.valueOf(now)));
        });
        s.paths.put("waterpurifier/user/get_user_integral_list", c -> {
            List<Map<String, Object>> list = signIns.getOrDefault(c.user().uid, List.of());
            int page = Math.max(1, Integer.parseInt(c.p.getOrDefault("page", "1")));
            c.out.put("integral", String.valueOf(list.stream().mapToInt(m -> Integer.parseInt((String) m.get("integral"))).sum()));
            c.data(list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)));
        });
        s.paths.put("jpush/upload_device_token", c -> pushTokens.put(c.user().uid, c.get("device_token")));
        s.paths.put("new/message/get_list", c -> {
            long max = Long.parseLong(c.p.getOrDefault("max_id", "0"));
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> m : box(c.user().uid))
                if ((max == 0 || Long.parseLong((String) m.get("id")) < max) && page.size() < 20) page.add(m);
            c.data(page);
        });
        s.paths.put("new/message/del", c -> {
            if (!box(c.user().uid).removeIf(m -> m.get("id").equals(c.get("id")))) throw new CloudServer.Fail(NO_MESSAGE, "no such message");
            c.out.put("errmsg", "message deleted");
        });
    }

    /** Puts a message at the top of a user's box (a new box starts empty). */
    public void message(String uid, String title, String content) {
        synchronized (s) {
            box(uid).add(0, map("id", s.next(), "title", title, "content", content, "ctime", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    private List<Map<String, Object>> box(String uid) {
        return messages.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Map<String, Object> province(String name, Object... cities) {
        return map("name", name, "city", List.of(cities));
    }

    private static Map<String, Object> city(String name, String... counties) {
        List<Object> list = new ArrayList<>();
        for (String county : counties) list.add(map("name", county));
        return map("name", name, "county", list);
    }
}
