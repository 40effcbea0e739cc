package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.call.CallParams

/** The engine's call parameters for a call's optional room and chat group. */
internal fun callParamsToCallParams(params: CallParams?): TUICallDefine.CallParams =
    TUICallDefine.CallParams().apply {
        params?.roomId?.let { id -> roomId = TUICommonDefine.RoomId().apply { strRoomId = id } }
        params?.chatGroupId?.let { chatGroupId = it }
    }
