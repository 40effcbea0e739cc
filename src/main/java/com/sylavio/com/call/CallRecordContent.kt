package com.sylavio.com.call

import com.xinbida.wukongim.msgmodel.WKMessageContent
import org.json.JSONObject

/**
 * The call record saved into the chat when a call ends (message type 9989): callType 1 video, 0
 * audio; second the call's length; resultType 0 cancelled, 1 ended, 2 no answer, 3 rejected.
 */
class CallRecordContent : WKMessageContent() {
    var callType = 0
    var second = 0
    var resultType = 0

    init {
        type = 9989
    }

    override fun encodeMsg(): JSONObject =
        JSONObject().put("callType", callType).put("second", second).put("resultType", resultType)

    override fun decodeMsg(jsonObject: JSONObject): WKMessageContent {
        callType = jsonObject.optInt("callType")
        second = jsonObject.optInt("second")
        resultType = jsonObject.optInt("resultType")
        return this
    }
}
