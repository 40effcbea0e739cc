package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app server's accounts, part of AppServer: sign-in (POST user/login, the one
 * route that needs no token) over accounts kept in memory, seeded from a JSON data file or added
 * by a run. A right password opens a session, whose token the other routes check; a wrong one is
 * refused with a message. The signed-in user sets their name with PUT user/current.
 */
public class Accounts {
    /** One account as the server keeps it. */
    public static final class Account {
        public final String username;
        public final String password;
        public final String uid;
        public final String phone;
        public volatile String name;

        Account(String username, String password, String uid, String name, String phone) {
            this.username = username;
            this.password = password;
            this.uid = uid;
            this.name = name == null ? "" : name;
            this.phone = phone == null ? "" : phone;
        }
    }

    private final AppServer server;
    private final Map<String, Account> byUsername = new ConcurrentHashMap<>();

    Accounts(AppServer server) {
        this.server = server;
        server.publicRoute("POST", "user/login", this::login);
        server.route("PUT", "user/current", this::updateName);
    }

    public Account add(String username, String password, String uid, String name, String phone) {
        Account account = new Account(username, password, uid, name, phone);
        byUsername.put(username, account);
        return account;
    }

    /** Adds the accounts of a JSON array of {username, password, uid, name, phone}. */
    public void load(Path file) throws IOException {
        JSONArray list = JSON.parseArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        for (int i = 0; i < list.size(); i++) {
            JSONObject a = list.getJSONObject(i);
            add(a.getString("username"), a.getString("password"), a.getString("uid"), a.getString("name"), a.getString("phone"));
        }
    }

    public Account byUid(String uid) {
        for (Account account : byUsername.values()) {
            if (account.uid.equals(uid)) return account;
        }
        return null;
    }

    private AppServer.Reply login(AppServer.Call call) {
        JSONObject req = JSON.parseObject(new String(call.body, StandardCharsets.UTF_8));
        String username = req == null ? null : req.getString("username");
        String password = req == null ? null : req.getString("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return AppServer.Reply.error(400, "请输入账号和密码");
        }
        Account account = byUsername.get(username);
        if (account == null || !account.password.equals(password)) {
            return AppServer.Reply.error(400, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        server.addSession(token, account.uid);
        Map<String, Object> rtc = server.rtc.credential(account.uid);
        rtc.put("expire", server.rtc.expire);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uid", account.uid);
        body.put("token", token);
        body.put("im_token", UUID.randomUUID().toString());
        body.put("name", account.name);
        body.put("username", account.username);
        body.put("phone", account.phone);
        body.put("server_addr", server.imAddress());
        body.put("session_key", UUID.randomUUID().toString());
        body.put("rtc", rtc);
        return AppServer.Reply.json(200, body);
    }

    private AppServer.Reply updateName(AppServer.Call call) {
        JSONObject req = JSON.parseObject(new String(call.body, StandardCharsets.UTF_8));
        String name = req == null ? null : req.getString("name");
        Account account = byUid(call.uid);
        if (name == null || name.trim().isEmpty()) return AppServer.Reply.error(400, "请输入名字");
        if (account == null) return AppServer.Reply.error(404, "no such user");
        account.name = name.trim();
        return AppServer.Reply.json(200, new JSONObject());
    }
}
