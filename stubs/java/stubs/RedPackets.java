package stubs;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the app server's red packets and wallets, in memory: create() makes a packet;
 * each uid may claim once while the packet is neither finished nor expired (an exclusive packet
 * only by its receiver). A claim takes an equal share of what is left (the last takes the rest)
 * and credits the claimer's wallet, with one ledger line. Amounts are in cents.
 */
public final class RedPackets {
    private static final class Packet {
        String senderUid, senderName, greeting, receiverUid, receiverName;
        long totalAmount, remainAmount, expiresAt;
        int totalCount;
        final List<Map<String, Object>> claims = new ArrayList<>();
    }

    private final Map<String, Packet> packets = new HashMap<>();
    private final Map<String, Long> balances = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> ledgers = new HashMap<>();

    RedPackets(AppServer server) {
        server.route("GET", "redpackets/{no}", call -> detail(call.params.get("no"), call.uid));
        server.route("POST", "redpackets/{no}/receive", call -> receive(call.params.get("no"), call.uid));
        server.route("GET", "wallet", call -> wallet(call.uid));
        server.route("GET", "wallet/ledgers", call -> ledgers(call.uid, call.query));
    }

    /** receiverUid null for a packet anyone in the chat may claim; expiresAt in epoch millis. */
    public synchronized void create(String no, String senderUid, String senderName, String greeting,
                                    long totalAmount, int totalCount, String receiverUid, String receiverName,
                                    long expiresAt) {
        Packet p = new Packet();
        p.senderUid = senderUid;
        p.senderName = senderName;
        p.greeting = greeting;
        p.receiverUid = receiverUid;
        p.receiverName = receiverName;
        p.totalAmount = p.remainAmount = totalAmount;
        p.totalCount = totalCount;
        p.expiresAt = expiresAt;
        packets.put(no, p);
    }

    private static String status(Packet p) {
        if (p.claims.size() >= p.totalCount) return "finished";
        return System.currentTimeMillis() > p.expiresAt ? "expired" : "active";
    }

    private static Map<String, Object> claimOf(Packet p, String uid) {
        for (Map<String, Object> claim : p.claims) if (uid.equals(claim.get("uid"))) return claim;
        return null;
    }

    private static String iso(long millis) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).atZone(ZoneId.systemDefault()));
    }

    private synchronized AppServer.Reply detail(String no, String uid) {
        Packet p = packets.get(no);
        if (p == null) return AppServer.Reply.error(404, "红包不存在");
        Map<String, Object> mine = claimOf(p, uid);
        String status = status(p);
        boolean forMe = p.receiverUid == null || p.receiverUid.equals(uid);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("sender_uid", p.senderUid);
        body.put("sender_name", p.senderName);
        body.put("greeting", p.greeting);
        body.put("packet_type", p.receiverUid == null ? "normal" : "exclusive");
        body.put("receiver_name", p.receiverName);
        body.put("status", status);
        body.put("my_received", mine != null);
        body.put("my_receive_amount", mine == null ? 0L : mine.get("amount"));
        body.put("can_receive", mine == null && forMe && status.equals("active"));
        body.put("unavailable_reason", forMe ? "" : "专属红包，仅" + p.receiverName + "可领取");
        body.put("expires_at", iso(p.expiresAt));
        body.put("total_count", p.totalCount);
        body.put("total_amount", p.totalAmount);
        body.put("received_count", p.claims.size());
        body.put("receive_list", p.claims);
        return AppServer.Reply.json(200, body);
    }

    private synchronized AppServer.Reply receive(String no, String uid) {
        Packet p = packets.get(no);
        if (p == null) return AppServer.Reply.error(404, "红包不存在");
        if (claimOf(p, uid) != null) return AppServer.Reply.error(400, "你已领取过该红包");
        String status = status(p);
        if (status.equals("finished")) return AppServer.Reply.error(400, "红包已领完");
        if (status.equals("expired")) return AppServer.Reply.error(400, "红包已过期");
        if (p.receiverUid != null && !p.receiverUid.equals(uid)) {
            return AppServer.Reply.error(403, "专属红包，仅" + p.receiverName + "可领取");
        }
        int left = p.totalCount - p.claims.size();
        long amount = left == 1 ? p.remainAmount : p.remainAmount / left;
        p.remainAmount -= amount;
        long now = System.currentTimeMillis();
        Map<String, Object> claim = new LinkedHashMap<>();
        claim.put("uid", uid);
        claim.put("amount", amount);
        claim.put("received_at", iso(now));
        p.claims.add(claim);
        balances.merge(uid, amount, Long::sum);
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("redpacket_no", no);
        line.put("amount", amount);
        line.put("created_at", iso(now));
        ledgers.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, line);
        return AppServer.Reply.json(200, java.util.Collections.singletonMap("amount", amount));
    }

    private synchronized AppServer.Reply wallet(String uid) {
        return AppServer.Reply.json(200, java.util.Collections.singletonMap("balance", balances.getOrDefault(uid, 0L)));
    }

    /** page_index counts from 1. */
    private synchronized AppServer.Reply ledgers(String uid, Map<String, String> query) {
        int index = Math.max(1, Integer.parseInt(query.getOrDefault("page_index", "1")));
        int size = Math.max(1, Integer.parseInt(query.getOrDefault("page_size", "20")));
        List<Map<String, Object>> all = ledgers.getOrDefault(uid, new ArrayList<>());
        int from = Math.min(all.size(), (index - 1) * size);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", all.size());
        body.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return AppServer.Reply.json(200, body);
    }
}
