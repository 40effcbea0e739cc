/*
 * Chooses Gson adapters for message types: MessageInfo and MessageQuoteInfo get their own
 * adapters, built with this factory and the payload factory, and any other type is declined.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo

/**
 * Factory for creating message type adapters
 */
class TypedMessageAdapterFactory(
    private val payloadHierarchyAdapterFactory: TypeAdapterFactory
) : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType

        // Matches the exact raw class, so subclasses fall to else; returning null lets Gson ask
        // its other factories.
        return when (rawType) {
            MessageInfo::class.java -> {
                MessageInfoTypeAdapter(gson, this, payloadHierarchyAdapterFactory) as TypeAdapter<T>
            }

            MessageQuoteInfo::class.java -> {
                MessageQuoteInfoTypeAdapter(gson, this, payloadHierarchyAdapterFactory) as TypeAdapter<T>
            }

            else -> null
        }
    }
}
