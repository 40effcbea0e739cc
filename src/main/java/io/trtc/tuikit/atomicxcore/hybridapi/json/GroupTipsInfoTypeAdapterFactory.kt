/*
 * Makes Gson use GroupTipsInfoTypeAdapter for GroupTipsInfo and any subtype, and returns null for
 * other types so Gson keeps consulting its other factories.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.GroupTipsInfo

class GroupTipsInfoTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!GroupTipsInfo::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return GroupTipsInfoTypeAdapter(gson) as TypeAdapter<T>
    }
}
