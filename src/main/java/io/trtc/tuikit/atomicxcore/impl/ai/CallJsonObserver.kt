/*
 * Forwards call-engine JSON callbacks to the transcriber store only when they belong to its room,
 * which is read from the payload's top-level roomID field.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.call.TUICallObserver
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import java.io.StringReader

internal class CallJsonObserver(
    private val store: AiTranscriberStoreImpl
) : TUICallObserver() {

    override fun on(key: String, jsonData: String) {
        if (!isCurrentRoomEvent(jsonData)) return

        store.handleStateEvent(key, jsonData)
    }

    private fun isCurrentRoomEvent(jsonData: String): Boolean {
        val callbackRoomId = runCatching {
            JsonReader(StringReader(jsonData)).use { reader ->
                reader.parseRoomId(JsonUtil.GSON)
            }
        }.getOrNull().orEmpty()

        // An empty ID (field missing, non-object payload or parse failure) lets the event through;
        // roomID "r1" against store room "r2" drops it.
        return callbackRoomId.isEmpty() || callbackRoomId == store.roomID
    }

    private fun JsonReader.parseRoomId(gson: Gson): String {
        if (peek() != JsonToken.BEGIN_OBJECT) return ""

        beginObject()
        while (hasNext()) {
            // Returns at the first roomID key; the values of other keys, nested ones included, are
            // skipped whole.
            if (nextName() == "roomID") {
                return gson.fromJson<String>(this, String::class.java).orEmpty()
            }
            skipValue()
        }
        endObject()
        return ""
    }
}
