package wkrtc.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import call.CallResponse;
import call.JoinResult;
import event.CallEventListener;
import rtc.RequestCallback;
import rtc.RequestError;
import rtc.StreamInfo;
import signaling.PublishResult;
import stream.StreamHandle;
import wkrtc.media.MediaEngine;

/**
 * Stand-in for the WebRTC call SDK's signalling client (served by no registry): one user's
 * connection to the SignalServer that the setting wkrtc.server (a Java system property,
 * host:port) names. Requests answer their callback once, on the main thread, with the SDK's result
 * type or the server's reason; a request while not connected fails. Room events reach the
 * CallEventListeners on the main thread: onReady after each connect, onInvited, onPeerJoined (a
 * member published or announced itself), onMemberLeft (left or refused), onCallCancelled,
 * onConnected (the peer asks to turn the call into a video call), onStateChanged (its answer: 1
 * agreed, 0 refused), and onDisconnected when the connection drops.
 */
public class SignalClient {
    public final String uid;
    /** The room this client last invited to or joined. */
    public volatile String roomId;
    private final List<CallEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Socket socket;
    private volatile PrintWriter out;

    private static final class Pending {
        final RequestCallback callback;
        final Function<JSONObject, Object> result;

        Pending(RequestCallback callback, Function<JSONObject, Object> result) {
            this.callback = callback;
            this.result = result;
        }
    }

    public SignalClient(String uid) {
        this.uid = uid;
    }

    public void addListener(CallEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CallEventListener listener) {
        listeners.remove(listener);
    }

    /** Connects and signs in (answers "connected", then onReady); already connected, it answers at once. */
    public synchronized void connect(RequestCallback callback) {
        if (out != null) {
            main.post(() -> {
                callback.onSuccess("connected");
                for (CallEventListener listener : listeners) listener.onReady();
            });
            return;
        }
        new Thread(() -> {
            String address = String.valueOf(System.getProperty("wkrtc.server"));
            try {
                int colon = address.lastIndexOf(':');
                Socket s = new Socket(address.substring(0, Math.max(colon, 0)), Integer.parseInt(address.substring(colon + 1)));
                synchronized (this) {
                    socket = s;
                    out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                }
                new Thread(() -> read(s), "signal-client-" + uid).start();
                request(new JSONObject().fluentPut("op", "login").fluentPut("uid", uid), new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        callback.onSuccess(obj);
                        for (CallEventListener listener : listeners) listener.onReady();
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        callback.onFailure(error);
                    }
                }, reply -> "connected");
            } catch (IOException | RuntimeException e) {
                main.post(() -> callback.onFailure(new RequestError("cannot reach " + address + ": " + e.getMessage())));
            }
        }, "signal-connect-" + uid).start();
    }

    public synchronized void disconnect() {
        Socket s = socket;
        socket = null;
        out = null;
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    /** Rings the users; answers the new room's id. */
    public void invite(List<String> to, int callType, boolean multi, RequestCallback callback) {
        request(new JSONObject().fluentPut("op", "invite").fluentPut("to", to).fluentPut("callType", callType)
                .fluentPut("multi", multi), callback, reply -> roomId = reply.getString("room"));
    }

    public void refuse(String roomId) {
        request(room("refuse", roomId), null, reply -> null);
    }

    /**
     * Enters a room this user was invited to (answering the call) or is in; the members whose
     * streams are already there follow as onPeerJoined.
     */
    public void join(String roomId, RequestCallback callback) {
        this.roomId = roomId;
        request(room("join", roomId), callback, reply -> {
            for (Object member : reply.getJSONArray("published")) {
                main.post(() -> {
                    for (CallEventListener listener : listeners) listener.onPeerJoined((String) member);
                });
            }
            return new CallResponse();
        });
    }

    /** Publishes this user's stream in a multi-party room without telling the others (sendMultiJoined does). */
    public void joinMulti(String roomId, RequestCallback callback) {
        request(room("publish", roomId).fluentPut("quiet", true), callback, reply -> new JoinResult());
    }

    /** Publishes the local stream in the current room; the others hear of it. */
    public void publish(StreamInfo stream, RequestCallback callback) {
        request(room("publish", roomId), callback, reply -> new PublishResult());
    }

    /** Subscribes to a member's stream; the media engine then reports its statistics. */
    public void subscribe(String roomId, String userId, RequestCallback callback) {
        StreamHandle handle = new StreamHandle();
        request(room("subscribe", roomId).fluentPut("uid", userId), new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
                MediaEngine.report(handle);
            }

            @Override
            public void onFailure(RequestError error) {
                callback.onFailure(error);
            }
        }, reply -> handle);
    }

    public void leave(String roomId) {
        request(room("leave", roomId), null, reply -> null);
    }

    /** Stops ringing peerId for the current room. */
    public void sendCancel(String peerId, int callType) {
        request(room("cancel", roomId).fluentPut("to", peerId), null, reply -> null);
    }

    public void sendSwitchVideo(String roomId, String peerId) {
        request(signal(roomId, "switchVideo", peerId, 0), null, reply -> null);
    }

    public void sendSwitchVideoRespond(String roomId, String peerId, int agree) {
        request(signal(roomId, "switchVideoRespond", peerId, agree), null, reply -> null);
    }

    /** Tells the room's other members that this user's stream is there to subscribe to. */
    public void sendMultiJoined(String roomId) {
        request(signal(roomId, "multiJoined", null, 0), null, reply -> null);
    }

    private static JSONObject room(String op, String roomId) {
        return new JSONObject().fluentPut("op", op).fluentPut("room", roomId);
    }

    private static JSONObject signal(String roomId, String type, String to, int value) {
        return room("signal", roomId).fluentPut("type", type).fluentPut("to", to).fluentPut("value", value);
    }

    private void request(JSONObject req, RequestCallback callback, Function<JSONObject, Object> result) {
        int id = ids.incrementAndGet();
        PrintWriter writer = out;
        if (writer == null) {
            if (callback != null) main.post(() -> callback.onFailure(new RequestError("not connected")));
            return;
        }
        pending.put(id, new Pending(callback, result));
        synchronized (writer) {
            writer.println(req.fluentPut("id", id).toJSONString());
        }
    }

    private void read(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject message = JSON.parseObject(line);
                main.post(() -> dispatch(message));
            }
        } catch (IOException ignored) {
            // Closed by disconnect or by the server.
        }
        main.post(() -> {
            synchronized (this) {
                if (socket != s) return;
                socket = null;
                out = null;
            }
            for (Integer id : pending.keySet()) answer(pending.remove(id), new JSONObject().fluentPut("msg", "disconnected"));
            for (CallEventListener listener : listeners) listener.onDisconnected(roomId == null ? "" : roomId);
        });
    }

    private void answer(Pending request, JSONObject reply) {
        if (request == null) return;
        Object value = reply.getBooleanValue("ok") ? request.result.apply(reply) : null;
        if (request.callback == null) return;
        if (reply.getBooleanValue("ok")) request.callback.onSuccess(value);
        else request.callback.onFailure(new RequestError(reply.getString("msg")));
    }

    private void dispatch(JSONObject message) {
        if (message.containsKey("re")) {
            answer(pending.remove(message.getIntValue("re")), message);
            return;
        }
        String from = message.getString("from");
        String room = message.getString("room");
        for (CallEventListener listener : listeners) {
            switch (message.getString("ev")) {
                case "invite":
                    listener.onInvited(from, room, message.getIntValue("callType"), message.getBooleanValue("multi"));
                    break;
                case "published":
                case "multiJoined":
                    listener.onPeerJoined(from);
                    break;
                case "left":
                    listener.onMemberLeft(room, from);
                    break;
                case "cancel":
                    listener.onCallCancelled(room);
                    break;
                case "switchVideo":
                    listener.onConnected();
                    break;
                case "switchVideoRespond":
                    listener.onStateChanged(room, message.getIntValue("value"));
                    break;
            }
        }
    }
}
