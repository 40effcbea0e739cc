package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

/** Plain stand-in for the TUIRoomEngine SDK's internal engine class: the signed-in user of the shared engine. */
public class TUIRoomEngineImpl {
    public static TUIRoomDefine.UserInfo getSelfInfo() {
        return TUIRoomEngine.getSelfInfo();
    }
}
