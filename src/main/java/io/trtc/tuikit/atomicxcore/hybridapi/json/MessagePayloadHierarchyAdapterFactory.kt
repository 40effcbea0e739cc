/*
 * Sends MessagePayload and every subtype of it to a MessagePayloadTypeAdapter. The factory passes
 * itself so that adapter can ask Gson for the adapter that comes after this factory.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

class MessagePayloadHierarchyAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        return if (MessagePayload::class.java.isAssignableFrom(type.rawType)) {
            MessagePayloadTypeAdapter(gson, this) as TypeAdapter<T>
        } else {
            null
        }
    }
}
