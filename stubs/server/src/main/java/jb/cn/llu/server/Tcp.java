// llu-server TCP channel (the app's NettyClient side): frames of a 4-byte big-endian length + UTF-8 JSON
// {"con","method","msg","code"} both ways. OK -> PING, BASIC -> BASIC with the basic settings. A passenger connection
// (con.type 1) is bound to its user by con.token; a driver connection (con.type 2) by con.userId, a driver of the seed
// data, and its LOCATION {lon, lat} moves the driver (Store.move), which sends LOCATION {orderId, lon, lat} to the
// passengers. A locked user's connection gets LOCK and is closed.
package jb.cn.llu.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

class Tcp {
    static final Map<String, List<Conn>> byUser = new HashMap<>(); // guarded by Store.LOCK

    static class Conn {
        final Socket socket;
        final DataOutputStream out;
        String userId;

        Conn(Socket s) throws IOException {
            socket = s;
            out = new DataOutputStream(s.getOutputStream());
        }

        synchronized void send(String method, JsonElement con) {
            JsonObject m = new JsonObject();
            m.add("con", con == null ? new JsonObject() : con);
            m.addProperty("method", method);
            m.addProperty("msg", "SUCCESS");
            m.addProperty("code", 0);
            byte[] b = m.toString().getBytes(UTF_8);
            try {
                out.writeInt(b.length);
                out.write(b);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    static void start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    static void serve(Socket s) {
        Conn c = null;
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            c = new Conn(s);
            while (true) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                JsonObject m = JsonParser.parseString(new String(b, UTF_8).trim()).getAsJsonObject();
                synchronized (Store.LOCK) { handle(c, m); }
            }
        } catch (Exception e) {
            // connection closed or not a frame of JSON: drop it
        } finally {
            if (c != null) {
                synchronized (Store.LOCK) {
                    List<Conn> l = byUser.get(c.userId);
                    if (l != null) l.remove(c);
                }
                c.close();
            }
        }
    }

    static void handle(Conn c, JsonObject m) {
        JsonObject con = m.has("con") && m.get("con").isJsonObject() ? m.getAsJsonObject("con") : new JsonObject();
        String id = null;
        if (con.has("type") && con.get("type").getAsInt() == 2) {
            Store.User d = Store.users.get(con.has("userId") ? con.get("userId").getAsString() : "");
            if (d != null && d.driver) id = d.userId;
        } else if (con.has("token")) {
            id = Store.tokens.get(con.get("token").getAsString());
        }
        if (id != null && !id.equals(c.userId)) {
            if (Store.users.get(id).locked) {
                c.send("LOCK", null);
                c.close();
                return;
            }
            if (c.userId != null) byUser.get(c.userId).remove(c);
            c.userId = id;
            byUser.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
        }
        switch (m.has("method") ? m.get("method").getAsString() : "") {
            case "OK":
                c.send("PING", null);
                break;
            case "BASIC":
                c.send("BASIC", Store.basic);
                break;
            case "LOCATION":
                Store.User u = c.userId == null ? null : Store.users.get(c.userId);
                if (u != null && u.driver && con.has("lon") && con.has("lat"))
                    Store.move(u, con.get("lat").getAsDouble(), con.get("lon").getAsDouble());
                break;
        }
    }

    /** Sends to every connection of the user. */
    static void send(String userId, String method, JsonElement con) {
        for (Conn c : byUser.getOrDefault(userId, List.of())) c.send(method, con);
    }
}
