/*
 * Gson factory that only handles enum raw types; it builds an EnumTypeAdapter for each requested
 * enum type and returns null for any other type, so Gson tries the next factory.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * TypeAdapterFactory for Enum types
 */
internal class EnumTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        if (!rawType.isEnum) return null

        @Suppress("UNCHECKED_CAST")
        return EnumTypeAdapter(rawType as Class<out Enum<*>>) as TypeAdapter<T>
    }
}
