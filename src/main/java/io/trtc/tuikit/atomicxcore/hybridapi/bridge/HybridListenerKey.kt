/*
 * Identifies one listener subscription by store and event name, optional room and listener IDs,
 * and free-form params, and can write itself back to JSON in the same field layout.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson

data class HybridListenerKey(
    val type: String? = null,
    val store: String,
    val name: String,
    val roomID: String? = null,
    val listenerID: String? = null,
    val params: Map<String, Any?>? = null
) {
    /**
     * Null fields are stored as JsonNull in the tree. Whether they appear in the output text
     * depends on the shared Gson's null handling, and params goes through the shared Gson's own
     * serialization of its values.
     */
    fun toJson(): String {
        val jsonObject = JsonObject().apply {
            addProperty("type", type)
            addProperty("store", store)
            addProperty("name", name)
            add("roomID", if (roomID == null) JsonNull.INSTANCE else JsonPrimitive(roomID))
            add("listenerID", if (listenerID == null) JsonNull.INSTANCE else JsonPrimitive(listenerID))
            add("params", if (params == null) JsonNull.INSTANCE else getSharedGson().toJsonTree(params))
        }
        return getSharedGson().toJson(jsonObject)
    }
}
