package com.xinbida.wukongim.entity;

import org.json.JSONObject;

/** Plain stand-in: a command message (not stored, not shown): its key and parameters. */
public class WKCMD {
    public String cmdKey;
    public JSONObject paramJsonObject;

    public WKCMD(String cmdKey, JSONObject paramJsonObject) {
        this.cmdKey = cmdKey;
        this.paramJsonObject = paramJsonObject;
    }
}
