// llu-server state: the entities (field names and types as the app's Gson entities), the seed data and the in-memory
// maps, and the order life shared by HTTP and TCP. Every order status change writes a MessageEntity for the passenger and
// prints the push payload for him as the log line "push <userId> <json>":
//   {"type": "order", "orderId": "<id>", "status": <int>, "title": "...", "content": "..."}
// Order status: FINDING 1, NOT_SET_OUT 2, HAS_SET_OUT 3, OVER 4, CANCEL 5. Lock: callers hold Store.LOCK.
package jb.cn.llu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Modifier;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the whole server state in static in-memory collections, which load fills once from a JSON
 * seed. While loading, it derives each area's "lng,lat;…" string, stamps areas, tags and trips
 * with the current time, and starts each trip a given number of hours after the current whole
 * hour. It also copies each trip's driver details onto the trip and registers every seed user's
 * token. An order is matched to a trip through bind, which subtracts seats and copies the driver
 * onto the order before setStatus records the message. While an order is NOT_SET_OUT or
 * HAS_SET_OUT, move writes each new driver position onto it, adds a track point only while
 * HAS_SET_OUT, and relays the position through Tcp. Rule breaks surface as Fail exceptions: status
 * 400, or 203 for a locked account.
 */
class Store {
    static final Object LOCK = new Object();
    static final int FINDING = 1, NOT_SET_OUT = 2, HAS_SET_OUT = 3, OVER = 4, CANCEL = 5;
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RND = new Random();

    /** UserEntity; drivers are users too (driver=true, plate). Transient fields stay out of answers. */
    static class User {
        String userId = "", name = "", headUrl = "", phone = "", background = "", idCard = "";
        int sex;
        transient String token, plate = "";
        transient boolean locked, driver;
        transient double lat, lng;
    }

    static class LngLat {
        double lat, lng;
        LngLat(double lat, double lng) { this.lat = lat; this.lng = lng; }
    }

    /** AreaEntity. */
    static class Area {
        int ctimestamp;
        boolean status, valid;
        String area = "", areaId = "", areaName = "", city = "", ctime = "", lnglats = "", province = "", uid = "", utime = "";
        List<LngLat> lngLatList = new ArrayList<>();
    }

    /** TagEntity. */
    static class Tag {
        long ctimestamp;
        boolean status, valid;
        String ctime = "", remark = "", tagId = "", tagName = "", uid = "", utime = "";
    }

    /** TravelDetailsEntity (a superset of TravelEntity); num = seats left. */
    static class Travel {
        String ctime = "", driverHeadurl = "", driverId = "", driverName = "", driverPhone = "";
        long ctimestamp;
        int driverSex, num, status;
        String endArea = "", endCity = "", endProvince = "", plate = "", realEndTime = "", realStartTime = "";
        String startArea = "", startCity = "", startProvince = "", startTime = "", travelId = "", travelName = "", uid = "", utime = "";
        boolean orderStatus, valid;
        transient int hoursFromNow;
    }

    /** OrderEntity. */
    static class Order {
        String orderId = "", uid = "", driverId = "", startCity = "", startArea = "", endArea = "", startAddress = "", startTime = "";
        String endCity = "", endAddress = "", realEndTime = "", realEndAddress = "", realStartAddress = "", realStartTime = "";
        String utime = "", ctime = "", orderJoinTime = "", driverHeadurl = "", driverPhone = "", driverName = "", tags = "";
        String orderName = "", travelId = "", phone = "", plate = "", headUrl = "", userId = "", name = "";
        int status, num, directType, driverSex, type, sex, realEndLng, realEndLat, realStartLng, realStartLat;
        double startLng, startLat, endLng, endLat, driverLng, driverLat;
        long ctimestamp;
        boolean valid;
        List<LngLat> lngLatList = new ArrayList<>();
    }

    /** MessageEntity; name/headUrl/sex are the driver's (empty name = admin message). */
    static class Message {
        String content = "", ctime = "", headUrl = "", messageId = "", messageName = "", name = "", rid = "", type = "";
        String uid = "", url = "", userId = "", utime = "";
        long ctimestamp;
        boolean scan, valid;
        int sex = 2;
    }

    /** UrgentEntity. */
    static class Urgent {
        int ctimestamp;
        boolean valid;
        String ctime = "", name = "", uid = "", urgentId = "", urgentName = "", urgentPhone = "", userId = "", utime = "";
    }

    static class Seed {
        List<Area> areas;
        List<Tag> tags;
        JsonObject basic, web;
        List<User> users, drivers;
        List<Travel> travels;
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static final Map<String, User> users = new LinkedHashMap<>();      // userId -> user or driver
    static final Map<String, String> tokens = new HashMap<>();         // token -> userId
    static final Map<String, String[]> codes = new HashMap<>();        // phone -> {code, expiry ms}
    static final Map<String, Travel> travels = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<Urgent> urgents = new ArrayList<>();
    static final List<Map<String, String>> records = new ArrayList<>(); // alarm, complain, suggest, send
    static final Map<String, byte[]> files = new HashMap<>();           // upload key -> bytes
    static List<Area> areas;
    static List<Tag> tags;
    static JsonObject basic, web;
    static long seq = 100000;

    static void load(String json) {
        Seed s = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create().fromJson(json, Seed.class);
        String now = now();
        long ms = System.currentTimeMillis();
        areas = s.areas;
        for (Area a : areas) {
            StringBuilder b = new StringBuilder();
            for (LngLat p : a.lngLatList) b.append(b.length() > 0 ? ";" : "").append(p.lng).append(',').append(p.lat);
            a.lnglats = b.toString();
            a.ctime = a.utime = now;
            a.ctimestamp = (int) (ms / 1000);
            a.status = a.valid = true;
        }
        tags = s.tags;
        for (Tag t : tags) {
            t.ctime = t.utime = now;
            t.ctimestamp = ms;
            t.status = t.valid = true;
        }
        basic = s.basic;
        web = s.web;
        for (User u : s.drivers) u.driver = true;
        List<User> all = new ArrayList<>(s.users);
        all.addAll(s.drivers);
        for (User u : all) {
            users.put(u.userId, u);
            tokens.put(u.token, u.userId);
        }
        LocalDateTime hour = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);
        for (Travel t : s.travels) {
            User d = users.get(t.driverId);
            LocalDateTime start = hour.plusHours(t.hoursFromNow);
            t.startTime = start.format(FMT);
            t.ctimestamp = ms;
            t.ctime = t.utime = now;
            t.driverName = d.name;
            t.driverPhone = d.phone;
            t.driverSex = d.sex;
            t.driverHeadurl = d.headUrl;
            t.plate = d.plate;
            t.uid = d.userId;
            t.travelName = t.startCity + t.startArea + "-" + t.endCity + t.endArea;
            t.status = 1;
            t.valid = true;
            travels.put(t.travelId, t);
        }
    }

    static String now() { return LocalDateTime.now().format(FMT); }

    static String next() { return String.valueOf(++seq); }

    static Fail fail(String msg) { return new Fail(400, msg); }

    static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    static String newToken(User u) {
        if (u.locked) throw new Fail(203, "您的账号已被冻结");
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.userId);
        return t;
    }

    /** Makes a 4-digit code for the phone, valid 10 minutes, printed to the log (no SMS gateway). */
    static void sendCode(String phone) {
        if (phone.isEmpty()) throw fail("请输入手机号");
        String code = String.format("%04d", RND.nextInt(10000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 600_000)});
        System.out.println("vcode " + phone + " " + code);
    }

    static void checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) throw fail("验证码错误或已过期");
    }

    static Travel travel(String id) {
        Travel t = travels.get(id);
        if (t == null) throw fail("行程不存在");
        return t;
    }

    static Order own(User u, String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.userId.equals(u.userId)) throw fail("订单不存在");
        return o;
    }

    /** {city, district} of a point: the open area that contains it, else "…市…区" out of the address, else empty. */
    static String[] place(double lat, double lng, String address) {
        for (Area a : areas) {
            boolean in = false;
            List<LngLat> p = a.lngLatList;
            for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
                LngLat pi = p.get(i), pj = p.get(j);
                if ((pi.lat > lat) != (pj.lat > lat) && lng < (pj.lng - pi.lng) * (lat - pi.lat) / (pj.lat - pi.lat) + pi.lng) in = !in;
            }
            if (in) return new String[]{a.city, a.area};
        }
        Matcher m = Pattern.compile("([^省]+?市)(.+?[区县])").matcher(address);
        return m.find() ? new String[]{m.group(1), m.group(2)} : new String[]{"", ""};
    }

    /** Sets the status and writes the passenger's message and push. */
    static void setStatus(Order o, int status, String title, String content) {
        o.status = status;
        o.utime = now();
        Message m = new Message();
        m.messageId = next();
        m.messageName = title;
        m.content = content;
        m.rid = o.orderId;
        m.type = "order";
        m.userId = m.uid = o.userId;
        m.name = o.driverName;
        m.headUrl = o.driverHeadurl;
        if (!o.driverId.isEmpty()) m.sex = o.driverSex;
        m.ctime = m.utime = o.utime;
        m.ctimestamp = System.currentTimeMillis();
        m.valid = true;
        messages.add(m);
        JsonObject p = new JsonObject();
        p.addProperty("type", "order");
        p.addProperty("orderId", o.orderId);
        p.addProperty("status", status);
        p.addProperty("title", title);
        p.addProperty("content", content);
        System.out.println("push " + o.userId + " " + p);
    }

    /** Takes the seats of the trip and binds its driver: the order goes NOT_SET_OUT. */
    static void bind(Order o, Travel t) {
        if (t.num < o.num) throw fail("该行程座位不足");
        t.num -= o.num;
        User d = users.get(t.driverId);
        o.travelId = t.travelId;
        o.driverId = d.userId;
        o.driverName = d.name;
        o.driverPhone = d.phone;
        o.driverSex = d.sex;
        o.driverHeadurl = d.headUrl;
        o.plate = d.plate;
        o.driverLat = d.lat;
        o.driverLng = d.lng;
        o.orderJoinTime = now();
        setStatus(o, NOT_SET_OUT, "车主已接单", d.name + "（" + d.plate + "）已接单，请按时到上车点");
    }

    /** A driver's new position: kept on his active orders (track while HAS_SET_OUT) and sent to each passenger. */
    static void move(User d, double lat, double lng) {
        d.lat = lat;
        d.lng = lng;
        for (Order o : orders.values()) {
            if (!o.driverId.equals(d.userId) || (o.status != NOT_SET_OUT && o.status != HAS_SET_OUT)) continue;
            o.driverLat = lat;
            o.driverLng = lng;
            if (o.status == HAS_SET_OUT) o.lngLatList.add(new LngLat(lat, lng));
            JsonObject con = new JsonObject();
            con.addProperty("orderId", o.orderId);
            con.addProperty("lon", lng);
            con.addProperty("lat", lat);
            Tcp.send(o.userId, "LOCATION", con);
        }
    }

    /** The page shape {"list", "total"}; pageNo starts at 1; page=false gives every row. */
    static Map<String, Object> page(List<?> all, Map<String, String> p) {
        if ("false".equals(p.get("page"))) return Map.of("list", all, "total", all.size());
        long no = Math.max(1, num(p.get("pageNo"), 1)), size = Math.max(1, num(p.get("pageSize"), 20));
        int from = (int) Math.min((no - 1) * size, all.size()), to = (int) Math.min(from + size, all.size());
        return Map.of("list", new ArrayList<>(all.subList(from, to)), "total", all.size());
    }

    static long num(String s, long def) {
        try { return Long.parseLong(s); } catch (Exception e) { return def; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
}
