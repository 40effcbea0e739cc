/*
 * Converts SearchType to and from JSON by reading tokens directly instead of building a tree.
 * Every branch consumes exactly one JSON value, so the reader stays in step with the enclosing
 * document.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.search.SearchType

/**
 * JSON type adapter for [SearchType].
 *
 * Supports deserialization from: number, string (numeric or entry name),
 * and object `{"value": N}`. Serialization outputs the raw integer value.
 */
class SearchTypeTypeAdapter : TypeAdapter<SearchType>() {
    override fun write(out: JsonWriter, value: SearchType?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(value.value)
    }

    override fun read(`in`: JsonReader): SearchType? {
        return when (`in`.peek()) {
            JsonToken.NUMBER -> {
                // nextInt throws for a number that is not an integer, such as 1.5. An integer that
                // SearchType.parse does not recognise gives null.
                SearchType.parse(`in`.nextInt())
            }
            JsonToken.STRING -> {
                val str = `in`.nextString()
                parseSearchTypeString(str)
            }
            JsonToken.NULL -> {
                `in`.nextNull()
                null
            }
            JsonToken.BEGIN_OBJECT -> {
                `in`.beginObject()
                var intValue: Int? = null
                while (`in`.hasNext()) {
                    val name = `in`.nextName()
                    // When "value" appears more than once, the last one wins. A value that is
                    // neither a number nor a string resets the result to null.
                    if (name == "value") {
                        when (`in`.peek()) {
                            JsonToken.NUMBER -> intValue = `in`.nextInt()
                            // A string that is not numeric, such as "x", gives null rather than an
                            // error.
                            JsonToken.STRING -> intValue = `in`.nextString().toIntOrNull()
                            else -> {
                                `in`.skipValue()
                                intValue = null
                            }
                        }
                    } else {
                        `in`.skipValue()
                    }
                }
                // Other keys are skipped, so {"other":1,"value":2} reads as parse(2), and an
                // object with no "value" key gives null.
                `in`.endObject()
                intValue?.let { SearchType.parse(it) }
            }
            else -> {
                // Arrays and booleans are consumed and read as null, so parsing of the surrounding
                // JSON continues.
                `in`.skipValue()
                null
            }
        }
    }

    private fun parseSearchTypeString(value: String): SearchType? {
        // A numeric string is tried as a code first; "3" becomes parse(3). When parse does not
        // recognise the code, the string falls through to name matching.
        value.toIntOrNull()?.let { intVal ->
            SearchType.parse(intVal)?.let { return it }
        }
        // Names are matched ignoring case, first exactly and then with underscores removed, so an
        // entry named A_B matches both "a_b" and "ab".
        return SearchType.entries.find { it.name.equals(value, ignoreCase = true) }
            ?: SearchType.entries.find {
                it.name.replace("_", "").equals(value, ignoreCase = true)
            }
    }
}
