/*
 * Entry point for the hybrid layer: it parses JSON listener keys into HybridListenerKey for
 * EventManager and passes API call JSON to APIManager. A single ChatStoreManager is built here and
 * shared by both managers, so listeners and API calls work on the same chat store state.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import android.util.Log
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson
import callback.OneArgFunction

class HybridBridge(appContext: Context, eventEmitter: (String, String) -> Unit) {

    private val appContext: Context = appContext
    private val chatStoreManager: ChatStoreManager = ChatStoreManager(appContext, eventEmitter::invoke)
    private val eventManager: EventManager = EventManager(chatStoreManager, eventEmitter::invoke)
    private val apiManager: APIManager = APIManager(appContext, chatStoreManager)

    fun addListener(key: String) {
        // Malformed JSON, or text Gson turns into null such as "null" or an empty string, makes
        // the call return early, so nothing is logged or registered.
        val hybridKey = try {
            getSharedGson().fromJson(key, HybridListenerKey::class.java)
        } catch (e: Exception) {
            null
        } ?: return

        Log.d("HybridBridge-kt", "addListener for key: $key")
        eventManager.addListener(hybridKey)
    }

    fun callAPI(json: String, callback: OneArgFunction) {
        // The callback result is passed on unchanged; parsing and routing of the request happen
        // inside APIManager.
        apiManager.callAPI(json, callback::invoke)
    }

    fun removeListener(key: String) {
        val hybridKey = try {
            getSharedGson().fromJson(key, HybridListenerKey::class.java)
        } catch (e: Exception) {
            null
        } ?: return

        Log.d("HybridBridge-kt", "removeListener for key: $key")
        eventManager.removeListener(hybridKey)
    }
}
