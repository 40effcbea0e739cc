/*
 * Turns a request or listener key into a store name and a canonical store key, and builds the JSON
 * responses sent back through callbacks. Both come from the createStoreParams JSON string, parsed
 * and written again with sorted top-level keys, and every response carries that key beside its
 * data.
 */
@file:JvmName("ChatStoreManagerKt")

package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

import java.lang.reflect.Type

internal const val TAG = "ChatStoreManager"

/**
 * True when the storeName inside createStoreParams is one of ChatHybridStores.chatStoreNames.
 */
internal val HybridRequest.isChatStoreRequest: Boolean
    get() = ChatHybridStores.chatStoreNames.contains(this.parseStoreName())

internal val HybridListenerKey.isChatStoreListenerKey: Boolean
    get() = ChatHybridStores.chatStoreNames.contains(this.parseStoreName())

/**
 * toString accepts a storeName of any JSON type, not only a string.
 */
internal fun HybridRequest.parseStoreName(): String? {
    return (this.parseCreateStoreParamsMap()?.get("storeName"))?.toString()
}

internal fun HybridListenerKey.parseStoreName(): String? {
    return (this.parseCreateStoreParamsMap()?.get("storeName"))?.toString()
}

/**
 * Null when createStoreParams is absent or unreadable, and such a key matches no entry in
 * ChatStoreManager.
 */
internal fun HybridRequest.parseCreateStoreParams(): String? = stringifyMapWithOrder(parseCreateStoreParamsMap())

internal fun HybridRequest.parseCreateStoreParamsMap(): Map<String, Any>? {
    // Only the JSON-string form of createStoreParams is read. Any other type, or text that is not
    // JSON, yields null.
    val createStoreParams = this.params?.get("createStoreParams")
    if (createStoreParams is String) {
        val type: Type = object : com.google.gson.reflect.TypeToken<Map<String, Any>>() {}.type
        return runCatching { sharedGson.fromJson<Map<String, Any>>(createStoreParams, type) }.getOrNull()
    }
    return null
}

// Keys are sorted so that equal params always produce the same store key
private fun stringifyMapWithOrder(map: Map<String, Any>?): String? {
    if (map == null) {
        return null
    }
    // Only top-level keys are sorted, while nested objects keep the order they were parsed in.
    val orderedMap = map.toSortedMap(naturalOrder())
    return sharedGson.toJson(orderedMap)
}

/**
 * Built the same way as the request form, so a listener key and a request with equal params
 * resolve to the same store entry.
 */
internal fun HybridListenerKey.parseCreateStoreParams(): String? = stringifyMapWithOrder(parseCreateStoreParamsMap())

private fun HybridListenerKey.parseCreateStoreParamsMap(): Map<String, Any>? {
    val createStoreParams = this.params?.get("createStoreParams")
    if (createStoreParams is String) {
        val type: Type = object : com.google.gson.reflect.TypeToken<Map<String, Any>>() {}.type
        return runCatching { sharedGson.fromJson<Map<String, Any>>(createStoreParams, type) }.getOrNull()
    }
    return null
}

/**
 * Adapts a CompletionHandler to the callback: success becomes chatSuccess with no data, and a
 * failure passes its code and description through unchanged.
 */
fun chatCompletionHandler(request: HybridRequest, callback: (String) -> Unit) =
    object : CompletionHandler {
        override fun onSuccess() {
            callback.invoke(chatSuccess(request))
        }

        override fun onFailure(code: Int, desc: String) {
            callback.invoke(
                chatFailure(
                    request,
                    code = code,
                    message = desc,
                )
            )
        }
    }

/**
 * Every response echoes the canonical createStoreParams. code 0 marks success.
 */
fun chatSuccess(request: HybridRequest, data: Any? = null): String {
    return HybridResponse(
        api = request.api,
        code = 0,
        message = "success",
        data = mapOf(
            "data" to data,
            "createStoreParams" to request.parseCreateStoreParams(),
        )
    ).toJson()
}

/**
 * Uses the same envelope as chatSuccess with the caller's code and message; createStoreParams is
 * null there when the request's params could not be parsed.
 */
fun chatFailure(request: HybridRequest, code: Int, message: String, data: Any? = null): String {
    return HybridResponse(
        api = request.api,
        code = code,
        message = message,
        data = mapOf(
            "data" to data,
            "createStoreParams" to request.parseCreateStoreParams(),
        )
    ).toJson()
}
