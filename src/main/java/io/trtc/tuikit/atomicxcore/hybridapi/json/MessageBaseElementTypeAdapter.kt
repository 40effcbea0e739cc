/*
 * Lets Gson write and read any MessageBaseElement by its actual subclass. The factory claims every
 * type assignable to MessageBaseElement and returns a wrapping adapter. Writing turns the value
 * into a tree using the reflective adapter for its runtime class. Reading buffers the whole JSON
 * value as a tree and picks a subclass from its numeric "elementType". In both directions the real
 * work is handed to Gson's delegate adapter past this factory, so the wrapper never calls itself.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.tencent.imsdk.message.CustomElement
import com.tencent.imsdk.message.FaceElement
import com.tencent.imsdk.message.FileElement
import com.tencent.imsdk.message.GroupTipsElement
import com.tencent.imsdk.message.ImageElement
import com.tencent.imsdk.message.LocationElement
import com.tencent.imsdk.message.MergerElement
import com.tencent.imsdk.message.MessageBaseElement
import com.tencent.imsdk.message.SoundElement
import com.tencent.imsdk.message.TextElement
import com.tencent.imsdk.message.VideoElement

class MessageBaseElementTypeAdapter : TypeAdapterFactory {

    /**
     * A missing or JSON-null "elementType" yields 0, which getElementClass maps to the base class;
     * a value that is not a number throws inside asInt.
     */
    private fun getElementType(jsonObject: JsonObject): Int {
        val elementTypeElement = jsonObject.get("elementType")
        return if (elementTypeElement == null || elementTypeElement.isJsonNull) {
            0
        } else {
            elementTypeElement.asInt
        }
    }

    // Maps the numeric "elementType" field to the concrete element class.
    private fun getElementClass(elementType: Int): Class<out MessageBaseElement> {
        // For example, elementType 3 selects ImageElement, while 0, 11 or any negative number
        // falls through to MessageBaseElement itself.
        return when (elementType) {
            1 -> TextElement::class.java
            2 -> CustomElement::class.java
            3 -> ImageElement::class.java
            4 -> SoundElement::class.java
            5 -> VideoElement::class.java
            6 -> FileElement::class.java
            7 -> LocationElement::class.java
            8 -> FaceElement::class.java
            9 -> GroupTipsElement::class.java
            10 -> MergerElement::class.java
            else -> MessageBaseElement::class.java
        }
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null tells Gson to try other factories; subclasses such as TextElement pass
        // this check and are routed here too.
        if (!MessageBaseElement::class.java.isAssignableFrom(type.rawType)) return null

        val elementAdapter = gson.getAdapter(JsonElement::class.java)

        return object : TypeAdapter<T>() {
            @Suppress("UNCHECKED_CAST")
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) {
                    out.nullValue()
                    return
                }
                // The delegate is looked up by the runtime class rather than T, so subclass fields
                // are written even when the declared type is the base class.
                val delegate = gson.getDelegateAdapter(
                    this@MessageBaseElementTypeAdapter,
                    TypeToken.get(value::class.java)
                ) as TypeAdapter<T>
                val jsonElement = delegate.toJsonTree(value)
                elementAdapter.write(out, jsonElement)
            }

            @Suppress("UNCHECKED_CAST")
            override fun read(`in`: JsonReader): T? {
                // The whole value is read into a tree first because "elementType" may appear after
                // other fields and the target class must be known before deserializing.
                val jsonElement = elementAdapter.read(`in`) ?: return null
                if (jsonElement.isJsonNull) return null
                // A JSON array or primitive makes asJsonObject throw here.
                val jsonObject = jsonElement.asJsonObject
                val elementType = getElementType(jsonObject)
                val elementClass = getElementClass(elementType)
                val delegate = gson.getDelegateAdapter(
                    this@MessageBaseElementTypeAdapter,
                    TypeToken.get(elementClass)
                ) as TypeAdapter<T>
                // The original tree still contains "elementType", so the delegate sees it like any
                // other field.
                return delegate.fromJsonTree(jsonElement)
            }
        }
    }
}
