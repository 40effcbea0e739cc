/*
 * Forwards chat-barrage actions from bridge requests to a BarrageStore created for the request's
 * liveID. Text and custom messages are sent asynchronously, and the callback fires from the
 * CompletionHandler with either success or the store's failure code and description.
 * appendLocalTip reports success as soon as the tip is handed to the store. Missing string
 * parameters default to an empty string, so a request without liveID still reaches
 * BarrageStore.create with "". Object-shaped parameters are converted through sharedGson, and
 * conversion failures degrade to null or a default Barrage.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class BarrageAPI(private val context: Context) {

    fun sendTextMessage(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val text = params?.get("text") as? String ?: ""
        // extensionInfo may arrive as a map or as JSON text, and in both forms only
        // String-to-String entries are kept, so {"a":"x","b":1} becomes {"a":"x"}; any other type
        // yields null.
        val extensionInfo = when (val raw = params?.get("extensionInfo")) {
            is Map<*, *> -> {
                // Only string keys with string values are passed on
                val result = LinkedHashMap<String, String>()
                for ((key, value) in raw) {
                    if (key is String && value is String) {
                        result[key] = value
                    }
                }
                result
            }
            is String -> try {
                (sharedGson.fromJson(raw, Map::class.java) as Map<*, *>).entries
                    .filter { it.key is String && it.value is String }
                    .associate { it.key as String to it.value as String }
            } catch (e: Exception) {
                // Malformed JSON, or JSON that is not an object, fails the parse or the Map cast
                // and ends here, so the message is still sent without extension info.
                null
            }
            else -> null
        }

        // A store is obtained per call from the liveID, so each message goes to the room named in
        // its own request.
        BarrageStore.create(liveID).sendTextMessage(
            text = text,
            extensionInfo = extensionInfo,
            object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(request.api))
                }

                // The store's error code and description are passed unchanged to the bridge
                // caller.
                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }

    fun sendCustomMessage(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val businessID = params?.get("businessID") as? String ?: ""
        val data = params?.get("data") as? String ?: ""

        BarrageStore.create(liveID).sendCustomMessage(
            businessID = businessID,
            data = data,
            object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }

    fun appendLocalTip(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val messageMap = params?.get("message") as? Map<*, *>
        // The bridge map is serialized and parsed back so Gson can fill Barrage fields by name,
        // and keys that match no field are ignored.
        val barrage = messageMap?.let {
            val json = sharedGson.toJson(it)
            try {
                sharedGson.fromJson(json, Barrage::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // A missing message or a failed conversion still appends an empty Barrage() tip. Success
        // is reported at once because appendLocalTip takes no completion handler.
        BarrageStore.create(liveID).appendLocalTip(barrage ?: Barrage())
        callback.invoke(HybridResponse.success(request.api))
    }
}
