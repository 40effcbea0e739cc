/*
 * Chat message content of type 21 carrying a red packet's number, status and claim counts.
 * decodeMsg fills the fields from a snake_case JSON object, and encodeMsg writes the same keys
 * back. The two key lists must be edited together or fields will stop round-tripping. The summary
 * text is fixed and is set in the constructor, in decode and in getDisplayContent.
 */
package app.redpacket;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom WKIM message content for red packets (type == 21).
 */
public class RedPacketMessage extends WKMessageContent {

    public String  redpacketNo;
    public String  greeting;
    public String  senderName;
    public String  packetType;
    public String  receiverUid;
    public String  receiverName;
    public String  redpacketStatus;
    public String  redpacketStatusText;
    public int     receivedCount;
    public int     totalCount;
    public int     remainCount;
    public String  expireAt;
    /**
     * Starts empty so encodeMsg has a list to wrap even when nothing was decoded.
     */
    public List<String> receivedUids = new ArrayList<>();

    public RedPacketMessage() {
        super();
        this.type = 21;
        this.content = "[红包消息]";
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // Reset so a decoded message always shows the fixed summary, whatever the payload
        // contains.
        this.content = "[红包消息]";
        // optString gives an empty string for a missing key and optInt gives 0, so absent fields
        // decode to "" or 0 rather than failing.
        this.redpacketNo         = jsonObject.optString("redpacket_no");
        this.greeting            = jsonObject.optString("greeting");
        this.senderName          = jsonObject.optString("sender_name");
        this.packetType          = jsonObject.optString("packet_type");
        this.receiverUid         = jsonObject.optString("receiver_uid");
        this.receiverName        = jsonObject.optString("receiver_name");
        this.redpacketStatus     = jsonObject.optString("redpacket_status");
        this.redpacketStatusText = jsonObject.optString("redpacket_status_text");
        this.receivedCount       = jsonObject.optInt("received_count");
        this.totalCount          = jsonObject.optInt("total_count");
        this.remainCount         = jsonObject.optInt("remain_count");
        this.expireAt            = jsonObject.optString("expire_at");
        // Replaced rather than cleared, so decoding twice does not accumulate uids from the
        // earlier payload.
        this.receivedUids        = new ArrayList<>();
        JSONArray arr = jsonObject.optJSONArray("received_uids");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String uid = arr.optString(i);
                // Empty entries are skipped, so an array like ["u1", ""] yields just u1.
                if (!uid.isEmpty()) receivedUids.add(uid);
            }
        }
        return this;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject jo = new JSONObject();
        // Any failure is swallowed and the object is returned with whatever keys were written
        // before the failure.
        try {
            jo.put("redpacket_no",          redpacketNo);
            jo.put("greeting",              greeting);
            jo.put("sender_name",           senderName);
            jo.put("packet_type",           packetType);
            jo.put("receiver_uid",          receiverUid);
            jo.put("receiver_name",         receiverName);
            jo.put("redpacket_status",      redpacketStatus);
            jo.put("redpacket_status_text", redpacketStatusText);
            jo.put("received_count",        receivedCount);
            jo.put("total_count",           totalCount);
            jo.put("remain_count",          remainCount);
            jo.put("expire_at",             expireAt);
            jo.put("received_uids",         new JSONArray(receivedUids));
        } catch (Exception ignored) {
        }
        return jo;
    }

    @Override
    public String getDisplayContent() {
        return "[红包消息]";
    }
}
