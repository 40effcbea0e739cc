package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Shared by every caller. serializeNulls keeps null fields as explicit nulls instead of omitting
 * them.
 */
@get:JvmName("sharedGsonInstance")
internal val sharedGson: Gson = GsonBuilder()
    .serializeNulls()
    .registerTypeHierarchyAdapter(ByteArray::class.java, ByteArrayTypeAdapter())
    .registerTypeAdapterFactory(EnumTypeAdapterFactory())
    .registerChatTypeAdapters()
    .create()

/**
 * get shared Gson instance
 */
fun getSharedGson(): Gson = sharedGson

/**
 * parse JSON string, returns null if parsing fails
 */
inline fun <reified T : Any> String.fromJson(gson: Gson = getSharedGson()): T? {
    return try {
        // T::class.java drops type arguments, so generic targets such as List<X> do not keep their
        // element type.
        gson.fromJson(this, T::class.java)
    } catch (e: Exception) {
        null
    }
}

/**
 * serialize object to JSON string
 */
fun <T> T.toJson(gson: Gson = sharedGson): String {
    return gson.toJson(this)
}
