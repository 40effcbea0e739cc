/*
 * Reads a MessageQuoteInfo the same way as MessageInfo. It sets "messagePayload" aside,
 * deserializes the remaining fields with the delegate, then builds the payload from the quote's
 * own messageType. Writing passes straight to the delegate.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo

internal class MessageQuoteInfoTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory,
    private val payloadHierarchyAdapterFactory: TypeAdapterFactory
) : TypeAdapter<MessageQuoteInfo>() {
    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)
    /**
     * This is the adapter Gson chooses after skipPast, so this adapter is not returned to itself.
     */
    private val delegateAdapter =
        gson.getDelegateAdapter(skipPast, TypeToken.get(MessageQuoteInfo::class.java))

    override fun write(out: JsonWriter, value: MessageQuoteInfo?) {
        delegateAdapter.write(out, value)
    }

    override fun read(`in`: JsonReader): MessageQuoteInfo? {
        val element = jsonElementAdapter.read(`in`)
        if (element == null || element.isJsonNull) {
            return null
        }
        if (!element.isJsonObject) {
            // Non-object JSON goes to the delegate unchanged, with no payload handling.
            return delegateAdapter.fromJsonTree(element)
        }

        val jsonObject = element.asJsonObject
        // The payload is removed from the tree so the delegate does not try to build an abstract
        // payload type, and so it can be rebuilt once messageType is known.
        val payloadElement = jsonObject.remove("messagePayload")
        val quoteInfo = delegateAdapter.fromJsonTree(jsonObject)
        // The quote's messageType chooses the class. When messageType is null, not in the table,
        // or the payload is not an object, the result is null.
        quoteInfo.messagePayload = MessagePayloadJsonAdapter.fromJsonTree(
            gson,
            payloadHierarchyAdapterFactory,
            payloadElement,
            quoteInfo.messageType
        )
        return quoteInfo
    }
}
