package io.trtc.tuikit.atomicxcore.impl.common

import com.google.gson.Gson

/**
 * The one Gson used to build and read the JSON of engine calls and events.
 */
object JsonUtil {
    @JvmField
    val gson: Gson = Gson()

    @JvmField
    val GSON: Gson = gson

    @JvmStatic
    fun getGson(): Gson = gson
}
