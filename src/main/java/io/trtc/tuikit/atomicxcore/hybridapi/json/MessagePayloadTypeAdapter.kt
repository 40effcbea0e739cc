/*
 * Gson adapter for MessagePayload values. It writes each value with the adapter for its runtime
 * class, and it reads through MessagePayloadJsonAdapter without a message type.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

class MessagePayloadTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory
) : TypeAdapter<MessagePayload>() {
    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)

    override fun write(out: JsonWriter, value: MessagePayload?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // The lookup uses the runtime class, so subclass fields are written even when the field is
        // declared as MessagePayload.
        @Suppress("UNCHECKED_CAST")
        val delegateAdapter = gson.getDelegateAdapter(
            skipPast,
            TypeToken.get(value::class.java)
        ) as TypeAdapter<MessagePayload>
        // Going through a tree and jsonElementAdapter writes the same JSON the delegate would
        // produce directly.
        jsonElementAdapter.write(out, delegateAdapter.toJsonTree(value))
    }

    override fun read(`in`: JsonReader): MessagePayload? {
        val jsonElement = jsonElementAdapter.read(`in`)
        // With no messageType, targetClassFor returns null, so a payload read here on its own
        // always comes back null. Message and quote payloads are filled by their own adapters
        // instead.
        return MessagePayloadJsonAdapter.fromJsonTree(gson, skipPast, jsonElement, null)
    }
}
