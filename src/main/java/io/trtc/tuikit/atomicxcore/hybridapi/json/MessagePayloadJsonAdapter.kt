/*
 * Builds a concrete MessagePayload from a JSON tree, using a MessageType to choose the class. Both
 * message adapters call fromJsonTree once the type is known, and so does the payload adapter,
 * which passes no type. Each unusable input returns null instead of throwing.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.CustomMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FaceMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MergedMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.StreamMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TipsMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal object MessagePayloadJsonAdapter {
    /**
     * One class per MessageType value; for example, AUDIO selects AudioMessagePayload. A null
     * type, or any value not listed, yields null.
     */
    private fun targetClassFor(messageType: MessageType?): Class<out MessagePayload>? {
        return when (messageType) {
            MessageType.TEXT -> TextMessagePayload::class.java
            MessageType.IMAGE -> ImageMessagePayload::class.java
            MessageType.VIDEO -> VideoMessagePayload::class.java
            MessageType.AUDIO -> AudioMessagePayload::class.java
            MessageType.FILE -> FileMessagePayload::class.java
            MessageType.FACE -> FaceMessagePayload::class.java
            MessageType.TIPS -> TipsMessagePayload::class.java
            MessageType.CUSTOM -> CustomMessagePayload::class.java
            MessageType.MERGED -> MergedMessagePayload::class.java
            MessageType.STREAM -> StreamMessagePayload::class.java
            else -> null
        }
    }

    fun fromJsonTree(
        gson: Gson,
        skipPast: TypeAdapterFactory,
        jsonElement: JsonElement?,
        messageType: MessageType?
    ): MessagePayload? {
        // Null, JSON null, arrays and primitives all give a null payload, so a malformed
        // "messagePayload" is dropped rather than failing the read of the whole message.
        if (jsonElement == null || jsonElement.isJsonNull || !jsonElement.isJsonObject) {
            return null
        }
        // With an unknown or null messageType the payload is discarded, even when the JSON object
        // is present.
        val payloadClass = targetClassFor(messageType) ?: return null
        // skipPast is the hierarchy factory, so Gson returns the reflective adapter for the
        // subclass and does not route back into MessagePayloadTypeAdapter.
        val payloadAdapter = gson.getDelegateAdapter(skipPast, TypeToken.get(payloadClass))
        return payloadAdapter.fromJsonTree(jsonElement.asJsonObject)
    }
}
