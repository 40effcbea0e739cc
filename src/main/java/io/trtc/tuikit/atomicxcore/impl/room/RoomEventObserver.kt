/*
 * Turns room engine events, each given as a key and a JSON payload, into room store updates. A
 * current-room change replaces the store's room info. A room-ended event first notifies registered
 * listeners, then asks StoreFactory to destroy the room by its ID. Fields are pulled from the
 * payload with a streaming reader rather than by mapping the whole object.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import java.io.StringReader

internal class RoomEventObserver(
    private val store: RoomStoreImpl,
) : TUIRoomObserver() {

    override fun on(key: String, jsonData: String) {
        when (key) {
            "roomState.onCurrentRoomChanged" -> {
                val currentRoom = readField(jsonData, "currentRoom", RoomInfo::class.java, RoomInfo())
                // An empty roomID, including the fallback after a parse failure, resets state to a
                // fresh RoomInfo and drops any other parsed fields.
                val sourceRoom = currentRoom.takeIf { it.roomID.isNotEmpty() } ?: RoomInfo()
                store.updateRoomInfoState(sourceRoom)
            }
            "roomListener.onRoomEnded" -> {
                val roomInfo = readField(jsonData, "roomInfo", RoomInfo::class.java, RoomInfo())
                val roomId = readField(jsonData, "roomID", String::class.java, "")
                // Listeners are dispatched before destroyRoom runs.
                store.listenerRegistry.dispatch(RoomEndedNotifier(roomInfo))
                StoreFactory.shared.destroyRoom(roomId)
            }
        }
    }

    // Reads one top-level field of a JSON object; any missing field or parse failure yields the fallback.
    private fun <T> readField(jsonData: String, fieldName: String, clazz: Class<T>, fallback: T): T {
        val gson = JsonUtil.getGson()
        return runCatching {
            JsonReader(StringReader(jsonData)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_OBJECT) return fallback
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == fieldName) {
                        // Only the first matching name counts, and a JSON null yields the
                        // fallback. The non-local return still closes the reader through use.
                        return gson.fromJson<T>(reader, clazz) ?: fallback
                    }
                    reader.skipValue()
                }
                reader.endObject()
                fallback
            }
        }.getOrDefault(fallback)
    }
}
