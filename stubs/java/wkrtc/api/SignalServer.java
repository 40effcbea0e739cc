package wkrtc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WebRTC call SDK's signalling server (served by no registry): listens on
 * 127.0.0.1 and relays between the SignalClients connected to it, one JSON object a line. A client
 * logs in with its uid. An invitation makes a room with the inviter in it and reaches each invitee;
 * join makes an invitee a member (and answers the members already published); publish marks a member's stream (told to the others as
 * "published" unless quiet); subscribe needs a published member; refuse and leave tell the room
 * "left"; cancel goes to the one invitee; signals (switch-video requests and answers, multi-joined
 * notices) go to the named user or the rest of the room. Each request is answered ok or with why
 * it was refused. Rooms live in memory until their last member leaves.
 */
public class SignalServer {
    private final ServerSocket socket;
    private final Map<String, PrintWriter> clients = new ConcurrentHashMap<>();
    /** Each room's members, with whether each has published a stream. */
    private final Map<String, Map<String, Boolean>> rooms = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> invited = new ConcurrentHashMap<>();

    public SignalServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptClients, "signal-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port, the value of the SDK's setting wkrtc.server. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    /** The members of a room; none when there is no such room. */
    public Set<String> members(String roomId) {
        return Collections.unmodifiableSet(rooms.getOrDefault(roomId, Collections.emptyMap()).keySet());
    }

    /** Whether uid is signed in here now. */
    public boolean isOnline(String uid) {
        return clients.containsKey(uid);
    }

    public void stop() throws IOException {
        socket.close();
        for (PrintWriter out : clients.values()) out.close();
    }

    private void acceptClients() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client), "signal-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        String uid = null;
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject req = JSON.parseObject(line);
                JSONObject reply = new JSONObject();
                reply.put("re", req.getIntValue("id"));
                if ("login".equals(req.getString("op"))) {
                    uid = req.getString("uid");
                    clients.put(uid, out);
                }
                String error = uid == null ? "not logged in" : handle(uid, req, reply);
                reply.put("ok", error == null);
                reply.put("msg", error);
                synchronized (out) {
                    out.println(reply.toJSONString());
                }
            }
        } catch (IOException ignored) {
            // The client went away; it stays in its rooms until it leaves them.
        } finally {
            if (uid != null) clients.remove(uid);
        }
    }

    /** Carries out one request of uid; null when done, else why not. */
    private String handle(String uid, JSONObject req, JSONObject reply) {
        String roomId = req.getString("room");
        Map<String, Boolean> room = roomId == null ? null : rooms.get(roomId);
        Set<String> roomInvited = roomId == null ? null : invited.get(roomId);
        switch (req.getString("op")) {
            case "login":
                return null;
            case "invite":
                roomId = "room-" + UUID.randomUUID().toString().substring(0, 8);
                room = new ConcurrentHashMap<>();
                room.put(uid, false);
                rooms.put(roomId, room);
                invited.put(roomId, ConcurrentHashMap.newKeySet());
                reply.put("room", roomId);
                for (Object to : req.getJSONArray("to")) {
                    invited.get(roomId).add((String) to);
                    send((String) to, event("invite", uid, roomId).fluentPut("callType", req.getIntValue("callType"))
                            .fluentPut("multi", req.getBooleanValue("multi")));
                }
                return null;
            case "join":
                if (room == null) return "no such room";
                if (!room.containsKey(uid) && (roomInvited == null || !roomInvited.remove(uid))) return "not invited";
                room.putIfAbsent(uid, false);
                List<String> published = new ArrayList<>();
                room.forEach((member, on) -> {
                    if (on && !member.equals(uid)) published.add(member);
                });
                reply.put("published", published);
                return null;
            case "refuse":
                if (roomInvited == null || !roomInvited.remove(uid)) return "not invited";
                tellRoom(room, uid, event("left", uid, roomId));
                return null;
            case "publish":
                if (room == null || !room.containsKey(uid)) return "not in room";
                room.put(uid, true);
                if (!req.getBooleanValue("quiet")) tellRoom(room, uid, event("published", uid, roomId));
                return null;
            case "subscribe":
                if (room == null || !room.containsKey(uid)) return "not in room";
                return Boolean.TRUE.equals(room.get(req.getString("uid"))) ? null : "not published";
            case "leave":
                if (room == null || room.remove(uid) == null) return "not in room";
                tellRoom(room, uid, event("left", uid, roomId));
                if (room.isEmpty()) {
                    rooms.remove(roomId);
                    invited.remove(roomId);
                }
                return null;
            case "cancel":
                if (roomInvited == null || !roomInvited.remove(req.getString("to"))) return "not invited";
                send(req.getString("to"), event("cancel", uid, roomId));
                return null;
            case "signal":
                if (room == null || !room.containsKey(uid)) return "not in room";
                JSONObject signal = event(req.getString("type"), uid, roomId).fluentPut("value", req.getIntValue("value"));
                if (req.getString("to") == null) tellRoom(room, uid, signal);
                else send(req.getString("to"), signal);
                return null;
            default:
                return "unknown op";
        }
    }

    private static JSONObject event(String type, String from, String roomId) {
        return new JSONObject().fluentPut("ev", type).fluentPut("from", from).fluentPut("room", roomId);
    }

    private void tellRoom(Map<String, Boolean> room, String from, JSONObject event) {
        for (String member : room.keySet()) {
            if (!member.equals(from)) send(member, event);
        }
    }

    private void send(String uid, JSONObject event) {
        PrintWriter out = clients.get(uid);
        if (out == null) return;
        synchronized (out) {
            out.println(event.toJSONString());
        }
    }
}
