/*
 * Reads a MessageInfo in two passes so that its messagePayload is built as the subclass matching
 * its messageType. Writing goes straight to the delegate adapter. Reading detaches
 * "messagePayload" from the object, deserializes the rest, then builds the payload through
 * MessagePayloadJsonAdapter.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class MessageInfoTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory,
    private val payloadHierarchyAdapterFactory: TypeAdapterFactory
) : TypeAdapter<MessageInfo>() {
    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)
    /**
     * Gson returns the adapter it would pick after skipPast, which keeps this adapter from being
     * handed back to itself.
     */
    private val delegateAdapter =
        gson.getDelegateAdapter(skipPast, TypeToken.get(MessageInfo::class.java))

    override fun write(out: JsonWriter, value: MessageInfo?) {
        delegateAdapter.write(out, value)
    }

    override fun read(`in`: JsonReader): MessageInfo? {
        val element = jsonElementAdapter.read(`in`)
        if (element == null || element.isJsonNull) {
            return null
        }
        if (!element.isJsonObject) {
            // Non-object values such as arrays or strings are passed to the delegate unchanged.
            return delegateAdapter.fromJsonTree(element)
        }

        val jsonObject = element.asJsonObject
        // The payload is removed before the delegate runs because its concrete class depends on
        // messageType, which is only known once the rest is read; removing it also changes the
        // buffered tree.
        val payloadElement = jsonObject.remove("messagePayload")
        val messageInfo = delegateAdapter.fromJsonTree(jsonObject)
        // The hierarchy factory is skipped so the reflective adapter of the chosen payload class
        // is used. A missing payload or unknown type leaves the field null.
        messageInfo.messagePayload = MessagePayloadJsonAdapter.fromJsonTree(
            gson,
            payloadHierarchyAdapterFactory,
            payloadElement,
            messageInfo.messageType
        )
        return messageInfo
    }
}
