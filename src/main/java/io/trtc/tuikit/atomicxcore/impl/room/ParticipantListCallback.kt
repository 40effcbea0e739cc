/*
 * Completes a suspended participant-list request from a JSON API callback. On success it reads the
 * response body twice, once for the top-level participantList and once for the cursor. It then
 * hands the list to the participant store as a full update, publishes the cursor, logs, and
 * resumes the caller with the list. A non-zero code resumes the caller with a RoomException that
 * carries the code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import kotlinx.coroutines.flow.update
import java.io.StringReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ParticipantListCallback(
    private val roomRepository: RoomParticipantStoreImpl,
    private val continuation: Continuation<List<RoomParticipant>>
) : TUIRoomDefine.JsonAPIResponseCallback {

    override fun onResponse(code: Int, message: String?, data: String?) {
        if (code == 0) {
            // A success response is expected to carry a body, and a null here throws before any
            // parsing starts.
            val json = data!!
            // Missing fields or malformed JSON fall back to empty defaults
            val participantList = runCatching {
                JsonReader(StringReader(json)).use { reader ->
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) return@use emptyList<RoomParticipant>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // Only top-level keys are checked and the first match wins, because other
                        // values are skipped whole. A JSON null yields an empty list.
                        if (reader.nextName() == "participantList") {
                            return@use JsonUtil.gson.fromJson<List<RoomParticipant>>(
                                reader,
                                TypeToken.getParameterized(List::class.java, RoomParticipant::class.java).type
                            ) ?: emptyList()
                        }
                        reader.skipValue()
                    }
                    reader.endObject()
                    emptyList()
                }
            }.getOrElse { emptyList() }
            val cursor = runCatching {
                JsonReader(StringReader(json)).use { reader ->
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) return@use ""
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // Example: for {"cursor":"abc","participantList":[...]}, this pass returns
                        // "abc" before it reaches the list.
                        if (reader.nextName() == "cursor") {
                            return@use JsonUtil.gson.fromJson<String>(reader, String::class.java) ?: ""
                        }
                        reader.skipValue()
                    }
                    reader.endObject()
                    ""
                }
            }.getOrElse { "" }
            // The update is passed as FULL, with userID as the key for the store's participant map
            // and flow.
            roomRepository.applyListUpdate(
                ListUpdateType.FULL,
                participantList,
                roomRepository.participantMap,
                roomRepository._participantsFlow,
                { it.userID }
            )
            roomRepository._participantListCursorFlow.update { cursor }
            // The size is read after the update, so it counts the map the store now holds.
            roomRepository.logger.log(
                0,
                "getParticipantList, result cursor: $cursor userList size:${roomRepository.participantMap.size}"
            )
            continuation.resume(participantList)
        } else {
            continuation.resumeWithException(RoomException(code, message!!))
        }
    }
}
