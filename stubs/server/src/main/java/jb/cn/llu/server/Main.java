// llu-server: the replacement backend of the passenger app (HTTP on the JDK's com.sun.net.httpserver, TCP in Tcp.java).
// Start: java -jar llu-server.jar [httpPort=18080] [tcpPort=8888] [seed.json (default: the one in the jar)].
// Every route answers HTTP 200 with {"status","msg","data"}: 200 success, 201 token invalid, 203 account locked,
// 400 business error (msg says why), 404 unknown route. Form and query values are read alike; the token is the raw
// Authorization header and is needed outside /login/* and /api/redirect/*. Uploaded files are served by GET /upload/...
package jb.cn.llu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static jb.cn.llu.server.Store.*;

public class Main {

    static class Req {
        final Map<String, String> p = new HashMap<>();
        User user;
        String token, type;
        byte[] body;

        String s(String k) { return p.getOrDefault(k, ""); }

        String need(String k) {
            if (s(k).isEmpty()) throw fail("缺少参数 " + k);
            return s(k);
        }

        int i(String k) { return (int) num(s(k), 0); }

        /** Missing location values arrive as the text "null": 0. */
        double d(String k) {
            try { return Double.parseDouble(s(k)); } catch (Exception e) { return 0; }
        }
    }

    interface Route { Object run(Req r); }

    static class Envelope {
        int status;
        String msg;
        Object data;
    }

    static final Map<String, Route> ROUTES = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int tcp = args.length > 1 ? Integer.parseInt(args[1]) : 8888;
        load(args.length > 2 ? Files.readString(Path.of(args[2]))
                : new String(Main.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8));
        routes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 0);
        server.createContext("/", Main::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Tcp.start(tcp);
        System.out.println("llu-server ready http=127.0.0.1:" + http + " tcp=127.0.0.1:" + tcp);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/upload/")) {
            byte[] f;
            synchronized (LOCK) { f = files.get(path.substring(1)); }
            String type = URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f);
            return;
        }
        Req r = new Req();
        r.body = body;
        r.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        r.token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        form(ex.getRequestURI().getRawQuery(), r.p);
        if (r.type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), r.p);
        Envelope e = new Envelope();
        e.status = 200;
        e.msg = "成功";
        try {
            synchronized (LOCK) {
                Route route = ROUTES.get(path);
                if (route == null) throw new Fail(404, "接口不存在");
                if (!path.startsWith("/login/") && !path.startsWith("/api/redirect/")) {
                    String id = tokens.get(r.token);
                    if (id == null) throw new Fail(201, "token失效");
                    r.user = users.get(id);
                    if (r.user.locked) throw new Fail(203, "您的账号已被冻结");
                }
                e.data = route.run(r);
            }
        } catch (Fail f) {
            e.status = f.status;
            e.msg = f.getMessage();
        } catch (RuntimeException x) {
            x.printStackTrace();
            e.status = 400;
            e.msg = "请求有误";
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, GSON.toJson(e).getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, byte[] out) throws IOException {
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static Object record(String kind, Req r) {
        Map<String, String> rec = new LinkedHashMap<>(r.p);
        rec.remove("app");
        rec.put("kind", kind);
        rec.put("userId", r.user.userId);
        rec.put("time", now());
        records.add(rec);
        System.out.println("record " + GSON.toJson(rec));
        return null;
    }

    /** Multipart parts named "files": each is stored under a new key upload/yyyyMMdd/<id>.<ext>; the keys in part order. */
    static Object upload(Req r) {
        String boundary = "--" + r.type.substring(r.type.indexOf("boundary=") + 9).replace("\"", "");
        List<String> keys = new ArrayList<>();
        String day = LocalDate.now().toString().replace("-", "");
        for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"files\"")) continue;
            Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, h));
            String key = "upload/" + day + "/" + next() + (m.find() && m.group(1) != null ? m.group(1).toLowerCase() : "");
            files.put(key, part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1));
            keys.add(key);
        }
        if (keys.isEmpty()) throw fail("没有文件");
        return keys;
    }

    static Object insertOrder(Req r) {
        User u = r.user;
        Order o = new Order();
        o.num = r.i("num");
        if (o.num < 1) throw fail("乘车人数有误");
        Travel t = r.s("travelId").isEmpty() ? null : travel(r.s("travelId"));
        if (t != null && t.num < o.num) throw fail("该行程座位不足");
        o.orderId = next();
        o.userId = o.uid = u.userId;
        o.phone = u.phone;
        o.name = u.name;
        o.sex = u.sex;
        o.headUrl = u.headUrl;
        o.startLat = r.d("startLat");
        o.startLng = r.d("startLng");
        o.endLat = r.d("endLat");
        o.endLng = r.d("endLng");
        o.startAddress = r.s("startAddress");
        o.endAddress = r.s("endAddress");
        o.orderName = r.s("startName") + "-" + r.s("endName");
        o.type = r.i("type");
        o.startTime = r.need("startTime");
        o.tags = r.s("tags");
        String[] a = place(o.startLat, o.startLng, o.startAddress), b = place(o.endLat, o.endLng, o.endAddress);
        o.startCity = a[0];
        o.startArea = a[1];
        o.endCity = b[0];
        o.endArea = b[1];
        o.ctime = o.utime = now();
        o.ctimestamp = System.currentTimeMillis();
        o.valid = true;
        orders.put(o.orderId, o);
        if (t == null) setStatus(o, FINDING, "订单已发布", "正在为您寻找顺路车主");
        else bind(o, t);
        return o;
    }

    static Object queryOrders(Req r) {
        String id = r.s("orderId");
        boolean cancel = "true".equals(r.s("isCancel")), scan = "true".equals(r.s("scanOrder"));
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.userId.equals(r.user.userId)) continue;
            if (!id.isEmpty() ? o.orderId.equals(id) : (cancel || o.status != CANCEL) && (!scan || o.status <= HAS_SET_OUT))
                l.add(0, o);
        }
        return page(l, r.p);
    }

    /** Trips from the order's city to its end city (same districts when known) with enough seats, earliest first. */
    static Object queryTravel(Req r) {
        Order o = own(r.user, r.need("orderId"));
        List<Travel> l = new ArrayList<>();
        for (Travel t : travels.values())
            if (t.startCity.equals(o.startCity) && t.endCity.equals(o.endCity) && t.num >= o.num
                    && (o.startArea.isEmpty() || t.startArea.equals(o.startArea)) && (o.endArea.isEmpty() || t.endArea.equals(o.endArea)))
                l.add(t);
        l.sort(Comparator.comparing(t -> t.startTime));
        return page(l, r.p);
    }

    static Object cancel(Req r) {
        Order o = own(r.user, r.need("orderId"));
        if (o.status != FINDING && o.status != NOT_SET_OUT) throw fail("该订单无法取消");
        if (o.status == NOT_SET_OUT) travel(o.travelId).num += o.num;
        setStatus(o, CANCEL, "订单已取消", "您的订单已取消");
        return null;
    }

    /** okBoarding / okFinishOrder: the caller is the order's driver. */
    static Object drive(Req r, boolean finish) {
        Order o = orders.get(r.need("orderId"));
        if (!r.user.driver || o == null || !o.driverId.equals(r.user.userId)) throw fail("订单不存在");
        double lat = r.d(finish ? "realEndLat" : "realStartLat"), lng = r.d(finish ? "realEndLng" : "realStartLng");
        if (!finish) {
            if (o.status != NOT_SET_OUT) throw fail("订单状态有误");
            o.realStartTime = now();
            o.realStartAddress = r.s("realStartAddress");
            setStatus(o, HAS_SET_OUT, "行程已开始", "您已上车，行程开始，请系好安全带");
            if (lat != 0 || lng != 0) move(r.user, lat, lng);
        } else {
            if (o.status != HAS_SET_OUT) throw fail("订单状态有误");
            if (lat != 0 || lng != 0) move(r.user, lat, lng);
            o.realEndTime = now();
            o.realEndAddress = r.s("realEndAddress");
            setStatus(o, OVER, "行程已结束", "您已到达目的地，感谢乘坐");
        }
        return null;
    }

    static void routes() {
        ROUTES.put("/login/vcode", r -> { sendCode(r.s("phone")); return null; });
        ROUTES.put("/login/appLogin", r -> {
            checkCode(r.need("username"), r.s("vcode"));
            User u = byPhone(r.s("username"));
            if (u == null) return "";
            String t = newToken(u);
            codes.remove(u.phone);
            return t;
        });
        ROUTES.put("/login/appRegister", r -> {
            checkCode(r.need("username"), r.s("vcode"));
            User u = byPhone(r.s("username"));
            if (u == null) {
                u = new User();
                u.userId = next();
                u.phone = r.s("username");
                u.sex = 2;
                users.put(u.userId, u);
            }
            if (!r.s("name").isEmpty()) u.name = r.s("name");
            if (!r.s("sex").isEmpty()) u.sex = r.i("sex");
            String t = newToken(u);
            codes.remove(u.phone);
            return t;
        });
        ROUTES.put("/login/check", r -> byPhone(r.need("phone")) != null);
        ROUTES.put("/api/user/detail", r -> r.user);
        ROUTES.put("/api/user/update", r -> {
            User u = r.user;
            if (!r.s("name").isEmpty()) u.name = r.s("name");
            if (!r.s("sex").isEmpty()) u.sex = r.i("sex");
            if (!r.s("headUrl").isEmpty()) u.headUrl = r.s("headUrl");
            if (!r.s("idCard").isEmpty()) u.idCard = r.s("idCard");
            if (!r.s("background").isEmpty()) u.background = r.s("background");
            return null;
        });
        ROUTES.put("/api/user/updatePhone", r -> {
            String phone = r.need("newPhone");
            checkCode(phone, r.s("vcode"));
            if (byPhone(phone) != null) throw fail("该手机号已注册");
            codes.remove(phone);
            r.user.phone = phone;
            return phone;
        });
        ROUTES.put("/api/user/exit", r -> { tokens.remove(r.token); return null; });
        ROUTES.put("/common/file/upload", Main::upload);
        ROUTES.put("/api/redirect/area", r -> areas);
        ROUTES.put("/api/redirect/tag", r -> tags);
        ROUTES.put("/api/redirect/system", r -> web);
        ROUTES.put("/api/redirect/basic", r -> basic);
        ROUTES.put("/api/message/queryData", r -> {
            List<Message> l = new ArrayList<>();
            for (Message m : messages) if (m.userId.equals(r.user.userId)) l.add(0, m);
            return page(l, r.p);
        });
        ROUTES.put("/api/message/invalid", r -> {
            if (!messages.removeIf(m -> m.messageId.equals(r.s("messageId")) && m.userId.equals(r.user.userId)))
                throw fail("消息不存在");
            return null;
        });
        ROUTES.put("/api/urgent/queryData", r -> {
            List<Urgent> l = new ArrayList<>();
            for (Urgent g : urgents) if (g.userId.equals(r.user.userId)) l.add(g);
            return page(l, r.p);
        });
        ROUTES.put("/api/urgent/insert", r -> {
            Urgent g = new Urgent();
            g.urgentName = r.need("urgentName");
            g.urgentPhone = r.need("urgentPhone");
            g.urgentId = next();
            g.userId = g.uid = r.user.userId;
            g.name = r.user.name;
            g.ctime = g.utime = now();
            g.ctimestamp = (int) (System.currentTimeMillis() / 1000);
            g.valid = true;
            urgents.add(g);
            return null;
        });
        ROUTES.put("/api/urgent/invalid", r -> {
            if (!urgents.removeIf(g -> g.urgentId.equals(r.s("urgentId")) && g.userId.equals(r.user.userId)))
                throw fail("联系人不存在");
            return null;
        });
        ROUTES.put("/api/feedback/alarm", r -> record("alarm", r));
        ROUTES.put("/api/feedback/complain", r -> record("complain", r));
        ROUTES.put("/api/feedback/suggest", r -> record("suggest", r));
        ROUTES.put("/api/user/send", r -> record("send", r));
        ROUTES.put("/api/order/insert", Main::insertOrder);
        ROUTES.put("/api/order/queryData", Main::queryOrders);
        ROUTES.put("/api/order/queryTravel", Main::queryTravel);
        ROUTES.put("/api/order/invite", r -> {
            Order o = own(r.user, r.need("orderId"));
            if (o.status != FINDING) throw fail("该订单已不在寻找车主");
            bind(o, travel(r.need("travelId")));
            return o;
        });
        ROUTES.put("/api/order/travelDetail", r -> travel(r.need("travelId")));
        ROUTES.put("/api/order/cancel", Main::cancel);
        ROUTES.put("/api/driver/okBoarding", r -> drive(r, false));
        ROUTES.put("/api/driver/okFinishOrder", r -> drive(r, true));
    }
}
