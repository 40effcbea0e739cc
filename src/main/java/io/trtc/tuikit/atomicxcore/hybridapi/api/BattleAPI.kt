/*
 * Bridges hybrid battle requests to a live room's BattleStore, then reports each outcome back
 * through a string callback. Every method reads a parameter map from the request and picks the
 * store with BattleStore.create using the liveID, falling back to an empty string. It forwards the
 * call with a completion object that turns success or failure into a HybridResponse tagged with
 * request.api. requestBattle also rebuilds a BattleConfig by a Gson round-trip, and it returns
 * battle details as data.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class BattleAPI(private val context: Context) {

    fun acceptBattle(request: HybridRequest, callback: (String) -> Unit) {
        // The result may be null, so each lookup below uses ?. and a missing map leaves every
        // field null.
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        // The safe cast turns a non-string value into null instead of throwing.
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        // Only liveID gets a fallback; battleID is passed on even when it is null.
        BattleStore.create(liveID = liveID ?: "").acceptBattle(
            battleID = battleID,
            completion = object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(api = request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    // Store failures reach the caller as a failure response carrying the store's
                    // code, with desc as the message.
                    callback.invoke(HybridResponse.failure(api = request.api, code = code, message = desc))
                }
            }
        )
    }

    fun cancelBattleRequest(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        // Accepts the user list either as a real list or as a JSON array string. Non-string
        // entries are dropped, so ["a", 3] yields ["a"]. A malformed string or any other type
        // gives an empty list.
        val userIDList: List<String> = when (val raw = params?.get("userIDList")) {
            is List<*> -> raw.filterIsInstance<String>()
            is String -> {
                // Gson reads a bare List as generic values, so numbers come back as non-strings
                // and filterIsInstance discards them. runCatching turns a parse exception into
                // null, and the elvis then gives an empty list.
                runCatching { (sharedGson.fromJson(raw, List::class.java) as? List<*>)?.filterIsInstance<String>() }
                    .getOrNull() ?: emptyList()
            }
            else -> emptyList()
        }
        BattleStore.create(liveID = liveID ?: "").cancelBattleRequest(
            battleID = battleID,
            userIDList = userIDList,
            completion = object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(api = request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(api = request.api, code = code, message = desc))
                }
            }
        )
    }

    fun exitBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        BattleStore.create(liveID = liveID ?: "").exitBattle(
            battleID = battleID,
            completion = object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(api = request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(api = request.api, code = code, message = desc))
                }
            }
        )
    }

    fun rejectBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        BattleStore.create(liveID = liveID ?: "").rejectBattle(
            battleID = battleID,
            completion = object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(api = request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(api = request.api, code = code, message = desc))
                }
            }
        )
    }

    fun requestBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        // Only a JSON object, which arrives as a Map, is taken as the config; any other shape is
        // ignored.
        val configRaw = params?.get("config") as? Map<*, *>
        // The map is serialized back to JSON and parsed into BattleConfig so Gson maps its fields.
        // A parse failure, or no config at all, falls through to a default BattleConfig().
        val config = configRaw?.let {
            val configJson = sharedGson.toJson(it)
            runCatching {
                sharedGson.fromJson(configJson, BattleConfig::class.java)
            }.getOrNull()
        } ?: BattleConfig()
        val userIDList: List<String> = when (val raw = params?.get("userIDList")) {
            is List<*> -> raw.filterIsInstance<String>()
            is String -> {
                runCatching { (sharedGson.fromJson(raw, List::class.java) as? List<*>)?.filterIsInstance<String>() }
                    .getOrNull() ?: emptyList()
            }
            else -> emptyList()
        }
        // Any numeric type is accepted and truncated, so 10.7 becomes 10; a missing or non-numeric
        // value sends 0.
        val timeoutDuration = (params?.get("timeout") as? Number)?.toInt() ?: 0
        BattleStore.create(liveID = liveID ?: "").requestBattle(
            config = config,
            userIDList = userIDList,
            timeout = timeoutDuration,
            completion = object : BattleRequestCallback {
                // resultMap is forwarded as-is under "resultMap".
                override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
                    // battleInfo is embedded as an already-encoded JSON string, not as an object,
                    // so the receiver gets a string field inside data.
                    val battleInfoJson = sharedGson.toJson(battleInfo)
                    callback.invoke(
                        HybridResponse.success(
                            api = request.api,
                            data = mapOf<String, Any>(
                                "battleInfo" to battleInfoJson,
                                "resultMap" to resultMap
                            )
                        )
                    )
                }

                // This callback type names its failure hook onError, but it builds the same
                // failure response as the other methods.
                override fun onError(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(api = request.api, code = code, message = desc))
                }
            }
        )
    }
}
