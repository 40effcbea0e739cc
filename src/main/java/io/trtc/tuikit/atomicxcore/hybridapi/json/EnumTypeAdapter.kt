/*
 * Maps enum constants to JSON through an optional declared field named value, found once by
 * reflection when the adapter is built. When that field is an Int or a String, write emits its
 * value and read matches numbers or strings against it. Otherwise, or when no field value matches
 * a string, the constant is found by its name. Nulls pass through as JSON null, and other tokens
 * are skipped and read as null.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field

/**
 * TypeAdapter for Enum
 */
internal class EnumTypeAdapter<T : Enum<*>>(
    private val enumClass: Class<T>
) : TypeAdapter<T?>() {
    private val valueField: Field? = try {
        enumClass.getDeclaredField("value").apply { isAccessible = true }
    } catch (_: NoSuchFieldException) {
        null
    }
    /**
     * True for both a primitive int and a boxed Integer declaration of the field.
     */
    private val isIntValue: Boolean = valueField?.type == Int::class.javaPrimitiveType || valueField?.type == Int::class.java
    private val isStringValue: Boolean = valueField?.type == String::class.java

    override fun read(`in`: JsonReader): T? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }

        val enumConstants = enumClass.enumConstants ?: return null
        val payloadField = valueField

        return when (`in`.peek()) {
            JsonToken.NUMBER -> {
                // A fractional or out-of-range number makes nextInt throw; without an Int value
                // field the number is consumed and null is returned.
                val intValue = `in`.nextInt()
                if (payloadField != null && isIntValue) {
                    enumConstants.firstOrNull { (it.let { e -> payloadField.get(e) as? Int }) == intValue }
                } else {
                    null
                }
            }

            JsonToken.STRING -> {
                val stringValue = `in`.nextString()
                if (payloadField != null) {
                    when {
                        isIntValue -> {
                            // Numeric strings also match, so for a constant whose value is 2, both
                            // 2 and "2" read back as that constant.
                            stringValue.toIntOrNull()?.let { intValue ->
                                enumConstants.firstOrNull { (it.let { e -> payloadField.get(e) as? Int }) == intValue }
                            }
                        }

                        isStringValue -> {
                            enumConstants.firstOrNull { (it.let { e -> payloadField.get(e) as? String }) == stringValue }
                        }

                        else -> null
                    }?.let { return it }
                }
                // 处理枚举名称
                enumConstants.firstOrNull {
                    // Ignores case and underscores, so a constant named GROUP_CHAT matches
                    // "group_chat", "GroupChat" or "groupchat".
                    it.name.equals(stringValue, ignoreCase = true) ||
                            it.name.replace("_", "").equals(stringValue, ignoreCase = true)
                }
            }

            else -> {
                `in`.skipValue()
                null
            }
        }
    }

    override fun write(out: JsonWriter, value: T?) {
        if (value == null) {
            out.nullValue()
            return
        }

        // 优先使用字段值写入
        valueField?.get(value)?.let { fieldValue ->
            when (fieldValue) {
                is Int if isIntValue -> {
                    out.value(fieldValue)
                    return
                }

                is String if isStringValue -> {
                    out.value(fieldValue)
                    return
                }
            }
        }

        // Without a value field the constant's name is written, which read() matches back.
        out.value(value.name)
    }
}
