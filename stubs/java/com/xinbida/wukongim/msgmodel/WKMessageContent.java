package com.xinbida.wukongim.msgmodel;

import org.json.JSONException;
import org.json.JSONObject;

/** Plain stand-in: a message's content; subclasses add their own JSON fields. */
public class WKMessageContent {
    public int type;
    public String content;

    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        content = jsonObject.optString("content");
        return this;
    }

    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public String getDisplayContent() {
        return content;
    }
}
