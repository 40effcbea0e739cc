/*
 * Converts byte arrays to and from JSON strings with Android Base64 and no line breaks, so a write
 * followed by a read gives back the same bytes; JSON null maps to null both ways.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * TypeAdapter for ByteArray
 */
internal class ByteArrayTypeAdapter : TypeAdapter<ByteArray?>() {
    override fun read(`in`: JsonReader): ByteArray? {
        return when (`in`.peek()) {
            JsonToken.NULL -> {
                `in`.nextNull()
                null
            }

            JsonToken.STRING -> {
                val base64String = `in`.nextString()
                try {
                    Base64.decode(base64String, Base64.NO_WRAP)
                } catch (e: Exception) {
                    null
                }
            }

            else -> {
                // A number, array or object is consumed so the reader moves on to the next value,
                // then it reads as null.
                `in`.skipValue()
                null
            }
        }
    }

    override fun write(out: JsonWriter, value: ByteArray?) {
        if (value == null) {
            out.nullValue()
            return
        }
        val base64String = Base64.encodeToString(value, Base64.NO_WRAP)
        out.value(base64String)
    }
}
