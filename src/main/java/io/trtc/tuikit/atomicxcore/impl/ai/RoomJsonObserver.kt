/*
 * Applies the same room filter as the call observer to room-engine callbacks: events whose
 * top-level roomID names another room are dropped, and all others reach the transcriber store.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import java.io.StringReader

internal class RoomJsonObserver(
    private val store: AiTranscriberStoreImpl
) : TUIRoomObserver() {

    override fun on(key: String, jsonData: String) {
        val callbackRoomId = runCatching {
            JsonReader(StringReader(jsonData)).use { reader ->
                reader.parseRoomId(JsonUtil.GSON)
            }
        }.getOrNull().orEmpty()

        // Parse failures, non-object payloads and a missing roomID give an empty ID, which is
        // forwarded; only a non-empty mismatch returns early.
        if (callbackRoomId.isNotEmpty() && callbackRoomId != store.roomID) return

        store.handleStateEvent(key, jsonData)
    }

    private fun JsonReader.parseRoomId(gson: Gson): String {
        // Non-object roots such as arrays yield no ID.
        if (peek() != JsonToken.BEGIN_OBJECT) return ""

        beginObject()
        while (hasNext()) {
            if (nextName() == "roomID") {
                return gson.fromJson<String>(this, String::class.java).orEmpty()
            }
            skipValue()
        }
        endObject()
        return ""
    }
}
